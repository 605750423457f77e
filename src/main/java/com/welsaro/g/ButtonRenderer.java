package com.welsaro.g;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The shared button style, plus the per-instance hover it is built from. Each widget
 * gets its own hover animation, so neighbours do not animate together.
 */
public final class ButtonRenderer {
	/** How a button reads. */
	public enum Style {
		/** The translucent default button. */
		DEFAULT,
		/** The accent button, for the main action. */
		ACCENT,
		/** A quiet button that only shows a fill on hover. */
		GHOST,
		/** Quit, stop, delete. */
		DANGER
	}

	/**
	 * Held weakly, so a widget's hover state goes away with the widget. Owners that are equal
	 * share one state.
	 */
	private static final Map<Object, FadeAnimation> HOVER = new WeakHashMap<>();

	private ButtonRenderer() {
	}

	/** Advances and returns the hover progress of one button, 0..1. */
	public static float hover(Object owner, boolean on) {
		FadeAnimation hover = HOVER.get(owner);
		if (hover == null) {
			hover = new FadeAnimation(0, 14);
			HOVER.put(owner, hover);
		}

		// hover() advances the animation; hoverValue() only reads it, so drawLabel after
		// drawBackground does not step it twice in one frame.
		hover.setTarget(on ? 1 : 0);
		return hover.update();
	}

	/** The current hover progress without advancing it. */
	public static float hoverValue(Object owner) {
		FadeAnimation hover = HOVER.get(owner);
		return hover == null ? 0 : hover.getValue();
	}

	/** The button's surface: fill, shadow and edge, animated on hover. */
	public static void drawBackground(Object owner, float x, float y, float w, float h,
									  Style style, boolean hovered, boolean enabled) {
		// A disabled button never gains hover.
		float progress = hover(owner, hovered && enabled);
		// Capped at half the height so short buttons become pills. Example: h = 8 gives radius 4.
		float radius = Math.min(5, h / 2);

		switch (style) {
			case ACCENT:
				Draw.drawShadow(x, y, w, h, radius, 4, Colors.withAlpha(0xFF7C5CFF, (int) (60 + 60 * progress)));
				Draw.drawRoundedGradient(x, y, w, h, radius,
					Colors.interpolate(0xFF7C5CFF, 0xFF9F8CFF, progress * 0.4f),
					Colors.interpolate(0xFF5B3FD9, 0xFF7C5CFF, progress * 0.4f));
				break;

			case GHOST:
			case DANGER:
				// These styles have no fill at rest. The threshold skips near-invisible fills.
				if (progress > 0.01f) {
					Draw.drawRoundedRect(x, y, w, h, radius,
						Colors.withAlpha(style == Style.DANGER ? 0xFFE5484D : -1, (int) (28 * progress)));
				}
				break;

			default:
				Draw.drawRoundedRect(x, y, w, h, radius,
					enabled ? Colors.interpolate(0xCC17161F, 0xE0221F2E, progress)
						: 0x80101016);
				Draw.drawRoundedOutline(x, y, w, h, radius, 1,
					Colors.interpolate(0x1CFFFFFF, Colors.withAlpha(0xFF7C5CFF, 200), progress));
				break;
		}
	}

	/**
	 * The button's content, centred in its rectangle: an optional icon and a label that
	 * is trimmed to fit rather than overflowing into the neighbours.
	 */
	public static void drawLabel(Object owner, String label, char icon, float x, float y,
								 float w, float h, Style style, boolean enabled) {
		float progress = hoverValue(owner);
		SmoothFont font = Fonts.medium(h >= 22 ? 9.5f : 8.5f);
		SmoothFont iconFont = Fonts.icons(h >= 22 ? 11 : 10);

		int color;
		if (!enabled) {
			color = 0xFF6E6C80;
		} else if (style == Style.ACCENT) {
			color = 0xFFFFFFFF;
		} else if (style == Style.DANGER) {
			color = Colors.interpolate(0xFFE5484D, 0xFFFF6B70, progress);
		} else {
			color = Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, progress);
		}

		// Leaves 8 px padding plus 16 px for an icon. Example: w = 80 with an icon trims the label
		// to 56 px.
		String text = label == null ? "" : font.trim(label, w - 8 - (icon != 0 ? 16 : 0));
		float textWidth = font.getWidth(text);
		// Includes a 6 px gap, so the icon, gap and text are centred as one group.
		float iconWidth = icon == 0 ? 0 : iconFont.getWidth(String.valueOf(icon)) + 6;

		float groupX = x + (w - textWidth - iconWidth) / 2f;
		float centerY = y + h / 2f;

		if (icon != 0) {
			// Placed at the middle of the icon's own width, leaving out the gap.
			iconFont.drawIcon(icon, groupX + (iconWidth - 6) / 2f, centerY, color);
		}

		font.drawVCentered(text, groupX + iconWidth, centerY + 0.5f, color);
	}
}
