package com.c.a;

public final class R {
	public static final class styleable {
		
		public static final int[] FlipViewController = {
			2130968576, 2130968593
		};
		public static final int FlipViewController_animationBitmapFormat = 0;
		public static final int FlipViewController_orientation = 1;
	}
}
