package com.welsaro.g;

/**
 * The pieces every panel is built from, so screens share the same chrome.
 */
public final class Widgets {
	/** Side length of the panel close button. */
	public static final int CLOSE_SIZE = 18;

	private Widgets() {
	}

	/** A panel's background: shadow, fill and outline. */
	public static void drawPanel(float x, float y, float w, float h) {
		Draw.drawShadow(x, y, w, h, 8, 10, 0x90000000);
		Draw.drawRoundedRect(x, y, w, h, 8, 0xEE0F0E17);
		Draw.drawRoundedOutline(x, y, w, h, 8, 1, 0x1CFFFFFF);
	}

	/** The optional icon chip + title a panel opens with. */
	public static void drawTitle(String title, char icon, float x, float y) {
		if (icon != 0) {
			Draw.drawRoundedRect(x, y, 20, 20, 5, Colors.withAlpha(0xFF7C5CFF, 60));
			Fonts.icons(10).drawIcon(icon, x + 10, y + 10, 0xFF9F8CFF);
			// 20 px chip plus a 6 px gap.
			x += 26;
		}

		// Centred on the chip's 20 px height.
		Fonts.bold(12).drawVCentered(title, x, y + 10.5f, 0xFFFFFFFF);
	}

	/** Draws the close button and says whether the cursor is on it. */
	public static boolean drawClose(Object owner, float x, float y, int mouseX, int mouseY) {
		// Uses the same test the click handler calls, so the drawn button and the clickable area
		// match.
		boolean hovered = isCloseHovered(x, y, mouseX, mouseY);
		float hover = ButtonRenderer.hover(owner, hovered);

		// Radius CLOSE_SIZE / 2 makes it a circle. The alpha follows hover, so the fill is
		// invisible at rest.
		Draw.drawRoundedRect(x, y, CLOSE_SIZE, CLOSE_SIZE, CLOSE_SIZE / 2f,
			Colors.withAlpha(0xFFE5484D, (int) (200 * hover)));
		Fonts.icons(9).drawIcon('\ueb55', x + CLOSE_SIZE / 2f, y + CLOSE_SIZE / 2f,
			Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, hover));

		return hovered;
	}

	/** Whether a point is on the close button - for the click handler that shares this layout. */
	public static boolean isCloseHovered(float x, float y, int mouseX, int mouseY) {
		// Callers must pass the same x and y given to drawClose.
		return Draw.isHovered(mouseX, mouseY, x, y, CLOSE_SIZE, CLOSE_SIZE);
	}

	/** An icon-only square button whose fill blends to the given colour on hover. */
	public static boolean drawIconButton(Object owner, char icon, float x, float y, float size,
										 int accent, int mouseX, int mouseY) {
		// The owner keys the hover animation. Buttons sharing an owner animate together.
		boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, size, size);
		float hover = ButtonRenderer.hover(owner, hovered);

		Draw.drawRoundedRect(x, y, size, size, 5, Colors.interpolate(0xFF24222F, accent, hover));
		Fonts.icons(size * 0.5f).drawIcon(icon, x + size / 2f, y + size / 2f,
			Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, hover));

		return hovered;
	}
}
