/*
 * Draws a set of screen-space dots around the local player on every 2D render frame, laid out in
 * the chosen shape. onRender2D gets a world view for the partial tick and hands it to render.
 * render skips the frame when there is no view, no world or player, or a screen is open. For each
 * of Count dots it computes a world position from the clock, the dot's index and the settings,
 * projects it to the screen, sizes it by its distance from a centre point at eye height, and draws
 * a circle in the fixed or rainbow colour. Runtime errors go to a throttled debug notice instead
 * of leaving the handler.
 */
package com.welsaro.g;

public class CustomParticles extends Module {

   private final ModeSetting shape = this.register(new ModeSetting("Shape", "Orbit", "Orbit", "Halo", "Helix", "Sphere"));
   private final NumberSetting count = this.register(new NumberSetting("Count", 10.0, 1.0, 32.0, 1.0));
   private final NumberSetting radius = this.register(new NumberSetting("Radius", 1.0, 0.3, 3.0, 0.1));
   private final NumberSetting height = this.register(new NumberSetting("Height", 1.0, 0.0, 2.5, 0.1));
   private final NumberSetting speed = this.register(new NumberSetting("Speed", 1.0, 0.0, 5.0, 0.1));
   private final NumberSetting size = this.register(new NumberSetting("Size", 2.0, 0.5, 6.0, 0.5));
   private final ColorSetting colour = this.register(new ColorSetting("Colour", Theme.ACCENT));
   private final BooleanSetting rainbow = this.register(new BooleanSetting("Rainbow", false));

   public CustomParticles() {
      super("Custom Particles", "A personal particle effect that follows you", Category.VISUAL);
      this.setIcon('\uf6d7');
   }

   @Subscribe
   public void onRender2D(Render2DEvent event) {
      // A runtime error is caught so one bad frame never escapes the event handler; repeats share
      // the key "particles-render" for throttling, with 15000 ms passed as the interval.
      try {
         this.render(this.game().worldRenderView(event.getPartialTicks()));
      } catch (RuntimeException e) {
         DebugLog.notifyThrottled("particles-render", "Custom Particles", "render error: " + e, 15000L);
      }

   }

   private void render(WorldRenderView view) {
      if (view != null && this.game().inWorld() && !this.game().isScreenOpen()) {
         LocalPlayer player = this.game().player();
         if (player == null) {
            return;
         }

         int n = this.count.getInt();
         // Seconds since the epoch times Speed, so the whole pattern turns Speed radians per
         // second; Speed 0 freezes it.
         double time = System.currentTimeMillis() / 1000.0 * this.speed.get();
         double r = this.radius.get();
         double extra = this.height.get();
         double cx = player.x();
         double cz = player.z();
         double py = player.y();
         // fy sits 1.62 above the feet; Orbit, Sphere and the distance scaling below all measure
         // from it.
         double fy = py + 1.62;
         int baseAlpha = this.colour.getAlpha();

         for (int i = 0; i < n; ++i) {
            // t spreads the dots evenly round one turn: with n = 4, t is 0, 0.25, 0.5, 0.75,
            // giving angles 0, 90, 180 and 270 degrees past time.
            double t = n <= 1 ? 0.0 : (double)i / n;
            double angle = time + t * Math.PI * 2.0;
            double px;
            double pz;
            double py2;
            switch (this.shape.get()) {
               case "Halo":
                  px = cx + r * Math.cos(angle);
                  pz = cz + r * Math.sin(angle);
                  py2 = py + extra + 0.6 + Math.sin(time * 2.0 + i) * 0.05;
                  break;
               case "Helix":
                  // Helix makes two turns across the dots and shifts odd indexes half a turn, so
                  // alternate dots sit on opposite strands; height rises from the feet by t times
                  // (Height + 0.6).
                  double spiral = time + t * Math.PI * 4.0 + (i % 2) * Math.PI;
                  px = cx + r * Math.cos(spiral);
                  pz = cz + r * Math.sin(spiral);
                  py2 = py + t * (extra + 0.6);
                  break;
               case "Sphere":
                  // yy steps evenly from 1 down to -1 (n = 5 gives 1, 0.5, 0, -0.5, -1), and
                  // ringRadius is the sphere's circle radius at that height, floored at 0 so
                  // rounding cannot feed sqrt a negative.
                  double yy = n <= 1 ? 0.0 : 1.0 - 2.0 * ((double)i / (n - 1));
                  double ringRadius = Math.sqrt(Math.max(0.0, 1.0 - yy * yy));
                  // Each dot's angle is a fixed 2.399963 rad past the previous one, plus the
                  // shared rotation.
                  double phi = i * 2.399963 + time;
                  px = cx + r * ringRadius * Math.cos(phi);
                  pz = cz + r * ringRadius * Math.sin(phi);
                  py2 = fy + yy * r;
                  break;
               // Orbit, and any mode not matched above: a flat circle at eye height plus Height
               // minus 1, each dot bobbing 0.1 with its phase offset by its index.
               default:
                  px = cx + r * Math.cos(angle);
                  pz = cz + r * Math.sin(angle);
                  py2 = fy + extra - 1.0 + Math.sin(time * 2.0 + i) * 0.1;
            }

            // A null projection means the dot is not drawn this frame.
            WorldRenderView.ScreenPoint sp = view.project(px, py2, pz);
            if (sp != null) {
               double dx = px - cx;
               double dy = py2 - fy;
               double dz = pz - cz;
               double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
               // Nearer dots draw larger: 2.2 / distance, with distance floored at 0.5 and the
               // result clamped to 0.35..2.5; distance 1 gives 2.2, distance 10 gives 0.22, raised
               // to 0.35.
               float scale = (float)Math.max(0.35, Math.min(2.5, 2.2 / Math.max(0.5, dist)));
               float world = this.size.getFloat() * scale;
               // Rainbow offsets each dot's chroma by i * 4000 / n, so the n dots spread evenly
               // over 4000 units; Math.max keeps the divisor at least 1.
               int color = this.rainbow.get() ? Colors.chroma((long)(i * (4000.0 / Math.max(1, n))), 1.0F, 1.0F) : this.colour.get();
               // The Colour setting's alpha is applied in both modes, so rainbow dots keep its
               // transparency.
               color = Colors.withAlpha(color, baseAlpha);
               Draw.drawCircle(sp.x, sp.y, world, color);
            }
         }

      }
   }
}
