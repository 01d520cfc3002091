package com.renrenix.classes;

import java.io.Serializable;

/**
 * Base of every object the server identifies by id. Equality and hashCode follow the id, so
 * separately parsed copies of one object are equal. lastUpdate is epoch ms, now by default.
 */
public abstract class RenrenixObject implements Serializable {

	private static final long serialVersionUID = 5170442153226581234L;
	private String id;
	private String name;
	private String jid;
	private long lastUpdate = System.currentTimeMillis();
	private boolean extended;

	public RenrenixObject(String id) {
		this.id = id;
	}

	public RenrenixObject(String id, String name, String jid) {
		this(id);
		this.name = name;
		this.jid = jid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getJID() {
		return jid;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/** True once the full profile has been loaded. */
	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RenrenixObject)) {
			return false;
		}
		String otherId = ((RenrenixObject) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}
}
