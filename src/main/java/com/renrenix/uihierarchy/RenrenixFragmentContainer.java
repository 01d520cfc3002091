package com.renrenix.uihierarchy;

/**
 * Fragment container. Holds a fragment together with its animation and back
 * stack settings.
 */
public class RenrenixFragmentContainer {

	private RenrenixFragment fragment;
	private boolean animation;
	private boolean backstack;

	/**
	 * Read only when a constructor omits that flag, so changing them leaves existing containers
	 * unchanged.
	 */
	private static boolean useAnimation = false;
	private static boolean useBackstack = true;

	/**
	 * Create a new instance
	 * 
	 * @param fragment
	 */
	public RenrenixFragmentContainer(RenrenixFragment fragment,
			boolean useAnimation, boolean useDefaultStack) {
		this.fragment = fragment;
		this.animation = useAnimation;
		this.backstack = useDefaultStack;
	}

	/**
	 * Create a new instance, specifying a fragment and whether the animation
	 * 
	 * @param fragment
	 * @param useAnimation
	 */
	public RenrenixFragmentContainer(RenrenixFragment fragment,
			boolean useAnimation) {
		this(fragment, useAnimation, useBackstack);
	}

	/**
	 * Create a new instance, specifying a fragment and whether the stack
	 * 
	 * @param useDefaultStack
	 * @param fragment
	 */
	public RenrenixFragmentContainer(boolean useDefaultStack,
			RenrenixFragment fragment) {
		// Parameter order is swapped compared with the (fragment, boolean) constructor, so the two
		// signatures stay distinct.
		this(fragment, useAnimation, useDefaultStack);
	}

	/**
	 * Create a new instance with a default settings
	 * 
	 * @param fragment
	 */
	public RenrenixFragmentContainer(RenrenixFragment fragment) {
		this(fragment, useAnimation, useBackstack);
	}

	@Override
	public String toString() {
		// Needs a non-null fragment. A missing arguments bundle prints as null.
		return "FragmentObject{ fragment = "
				+ fragment.getClass().getName()
				+ " args = "
				+ (fragment.getArguments() != null ? fragment.getArguments()
						.toString() : null) + " }";
	}

	public RenrenixFragment getFragment() {
		return fragment;
	}

	public boolean isAnimation() {
		return animation;
	}

	public boolean isBackstack() {
		return backstack;
	}

	/**
	 * Default is false
	 * 
	 * @param useAnimationDefault
	 *            The default value for creating containers with fragment
	 */
	public static void setUseAnimationDefault(boolean useAnimationDefault) {
		RenrenixFragmentContainer.useAnimation = useAnimationDefault;
	}

	/**
	 * Default is true
	 * 
	 * @param useBackstackDefault
	 *            The default value for creating containers with fragment
	 */
	public static void setUseBackstackDefault(boolean useBackstackDefault) {
		RenrenixFragmentContainer.useBackstack = useBackstackDefault;
	}

}
