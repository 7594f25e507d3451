package com.q42.android.scrollingimageview;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int initialState = 2130968836;
		public static final int randomness = 2130968939;
		public static final int sceneLength = 2130968945;
		public static final int speed = 2130968967;
		public static final int src = 2130968976;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 2131231031;
	}

	public static final class id {
		private id() {
		}

		public static final int action_settings = 2131296296;
		public static final int started = 2131297130;
		public static final int stopped = 2131297135;
	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_main = 2131492903;
	}

	public static final class menu {
		private menu() {
		}

		public static final int main = 2131558405;
	}

	public static final class string {
		private string() {
		}

		public static final int action_settings = 2131755054;
		public static final int app_name = 2131755057;
		public static final int hello_world = 2131755112;
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 2131820550;
		public static final int AppTheme = 2131820551;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int activity_horizontal_margin = 2131165259;
		public static final int activity_vertical_margin = 2131165260;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] ParallaxView = { 2130968836, 2130968939,
				2130968945, 2130968967, 2130968976 };
		public static final int ParallaxView_initialState = 0;
		public static final int ParallaxView_randomness = 1;
		public static final int ParallaxView_sceneLength = 2;
		public static final int ParallaxView_speed = 3;
		public static final int ParallaxView_src = 4;
	}
}
