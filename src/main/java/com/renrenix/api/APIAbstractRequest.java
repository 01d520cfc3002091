/*
 * Collects GET and POST parameters and, on execute, checks connectivity first. It then builds a
 * fresh DownloadManager from the subclass's prepareUrl and the POST strings, and maps the response
 * code to success or a RenrenixException. The manager stays in a field, so getResponseStream,
 * getJSON and getExecuteException refer to the most recent execute and return null or fail before
 * the first one. Subclasses supply the URL format and the JSON error check that getJSON runs.
 */
package com.renrenix.api;

import com.renrenix.L;
import com.renrenix.api.parameters.Parameter;
import com.renrenix.controllers.NetworkConnectivity;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.exceptions.NetworkUnavaliableException;
import com.renrenix.exceptions.ServerErrorException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONObject;
import org.nkuznetsov.lib.dman.DownloadManager;

public abstract class APIAbstractRequest {
	
	/**
	 * The getters below return these same vectors, so changes made through them alter what the
	 * next execute sends.
	 */
	protected Vector<Parameter> postParameters;
	protected Vector<Parameter> getParameters;
	protected String host;
	/**
	 * Replaced on every execute, so the response and error of the last request can be read
	 * afterwards.
	 */
	protected DownloadManager downloadManager;
	
	
	public APIAbstractRequest(String host) {
		this.host = host;
		getParameters = new Vector<Parameter>();
		postParameters = new Vector<Parameter>();
	}
	
	public void clearGETParameters() {
		getParameters.clear();
	}
	
	public void clearPOSTParameters() {
		postParameters.clear();
	}
	
	public void addGETParameter(Parameter parameter) {
		// Null is skipped silently, so callers can pass a factory result without checking it.
		if(parameter != null) {
			getParameters.add(parameter);
		}
	}
	
	public void addPOSTParameter(Parameter parameter) {
		if(parameter != null) {
			postParameters.add(parameter);
		}
	}
	
	public Vector<Parameter> getGETParameters() {
		return getParameters;
	}
	
	public Vector<Parameter> getPOSTParameters() {
		return postParameters;
	}
	
	public int getGETParametersSize() {
		return getParameters.size();
	}
	
	public int getPOSTParametersSize() {
		return postParameters.size();
	}
	
	private void processResponseCode(int code, String url) throws RenrenixException {
		// Codes 200 and 0 count as success. Code -1 is wrapped with the manager's own execute
		// exception. Any other code, for example 404, becomes a ServerErrorException carrying the
		// request URL.
		switch(code) {
		// -1: запрос не был выполнен
		case -1:
			throw new RenrenixException(getExecuteException());
		case 200:
		case 0:
			break;
		default:
			throw new RenrenixException(new ServerErrorException(code, url));
		}
	}
	
	public int execute() throws RenrenixException, NetworkUnavaliableException {
		return execute(0);
	}
	
	public int execute(int cacheTime) throws RenrenixException, NetworkUnavaliableException {
		// Checked before a new manager is built, so when offline the field still holds the
		// previous request's manager.
		if(!NetworkConnectivity.isConnected()) {
			throw new NetworkUnavaliableException();
		}
		
		downloadManager = getDownloadManager();
		int code = downloadManager.execute(cacheTime);
		processResponseCode(code, downloadManager.getRequestURL());
		
		return code;
	}
	
	public int execute(String fieldName, File file) 
			throws RenrenixException, NetworkUnavaliableException {
		if(!NetworkConnectivity.isConnected()) {
			throw new NetworkUnavaliableException();
		}
		
		downloadManager = getDownloadManager();
		// The file is added after the POST strings, and this path never uses the cache.
		downloadManager.addFile(fieldName, file);
		int code = downloadManager.execute(0);
		processResponseCode(code, downloadManager.getRequestURL());
		
		return code;
	}
	
	/**
	 * Every exception, including offline and server errors, is only logged here, so the caller
	 * learns nothing about failure.
	 */
	public void executeForVoidResult() {
		try {
			execute();
		} catch (Exception e) {
			L.e(e.toString());
		}
	}
	
	private DownloadManager getDownloadManager() {
		downloadManager = new DownloadManager(prepareUrl());
		
		// Отправляем POST-параметры
		for(Parameter parameter : postParameters) {
			downloadManager.addString(parameter.getName(), parameter.getValue());	
		}
		
		return downloadManager;
	}
	
	public InputStream getResponseStream() {
		return downloadManager == null? null : downloadManager.getResponseStream();
	}
	
	/**
	 * Reads the whole body as UTF-8 and runs testForError before returning; any failure, including
	 * a null stream before execute, becomes a RenrenixException.
	 */
	public JSONObject getJSON() throws RenrenixException {
		final InputStream is = getResponseStream();
		try 
		{
			final BufferedReader reader = 
					new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			final StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			// The stream is closed here on success and again in finally, where any error from the
			// second close is ignored.
			is.close();
			final String jsonString = sb.toString();
			
			final JSONObject jObject = new JSONObject(jsonString);
			testForError(jObject);
			return jObject;
		}
		catch (Exception e) //FIXME нельзя ловить всё 
		{
			throw new RenrenixException(e);
		}
		finally
		{
			if(is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	public Exception getExecuteException() {
		return downloadManager == null? null : downloadManager.getExecuteException();
	}
	
	@Override
	public String toString() {
		return String.format("APIRequest: { host: %s, GET: %s, POST: %s }", 
				host, getParameters, postParameters);
	}
	
	/**
	 * Called once per execute; the result is passed straight to DownloadManager.
	 */
	protected abstract String prepareUrl();
	/**
	 * Should throw to make getJSON fail; whatever it throws is wrapped into a RenrenixException.
	 */
	protected abstract void testForError(JSONObject jb) throws Exception;
	
	
}
