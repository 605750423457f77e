/*
 * Turns one emote entry's JSON animation, made of bones mapped to rotation keyframes, into
 * per-bone rotation tracks and plays them on a BodyPose. fromJson checks the entry and builds the
 * emote. The constructor keeps only recognised bones that have at least one keyframe, storing
 * bones and tracks as parallel lists that share one index. Each animate call converts ticks to
 * seconds, wraps them for looping emotes, samples every track either linearly or along a
 * Catmull-Rom curve, and blends the result into the model by a fade that ramps in over four ticks.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AnimationEmote extends Emote {
    /**
     * Ticks over which blend ramps the pose in, and for a non-looping emote ramps it out again
     * before the end.
     */
    private static final float FADE_TICKS = 4.0F;

    /**
     * Kept only so that sameSource can tell whether a re-sent emote carries the same animation
     * JSON.
     */
    private final JsonObject source;
    private final double length;
    private final boolean loop;
    /**
     * Parallel to tracks: bones.get(i) names the model part that tracks.get(i) drives.
     */
    private final List<String> bones = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();

    private AnimationEmote(String id, String name, JsonObject source, double length, boolean loop) {
        // Looping emotes get duration 0, which Emote treats as looping. Otherwise seconds become
        // ticks at 20 per second, rounded up and at least 1; for example, a length of 1.02 s gives
        // ceil(20.4) = 21 ticks.
        super(id, name, loop ? 0 : Math.max(1, (int) Math.ceil(length * 20.0)));
        this.source = source;
        this.length = length;
        this.loop = loop;

        // An animation without a bones object builds an emote that animates nothing.
        if (!source.has("bones") || !source.get("bones").isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : source.getAsJsonObject("bones").entrySet()) {
            String bone = boneKey(entry.getKey());
            // Unrecognised bones, non-object entries and bones without rotation are skipped; only
            // the rotation channel is ever read.
            if (bone == null || !entry.getValue().isJsonObject() || !entry.getValue().getAsJsonObject().has("rotation")) {
                continue;
            }

            Track track = new Track();
            parseRotation(entry.getValue().getAsJsonObject().get("rotation"), track.keyframes);
            // A rotation that yielded no keyframe leaves no track, so sample never receives an
            // empty list.
            if (!track.keyframes.isEmpty()) {
                this.bones.add(bone);
                this.tracks.add(track);
            }
        }
    }

    /** Null when the entry has no id or no animation object. */
    public static AnimationEmote fromJson(JsonObject entry) {
        if (!entry.has("id") || !entry.has("animation") || !entry.get("animation").isJsonObject()) {
            return null;
        }

        String id = entry.get("id").getAsString();
        String name = entry.has("name") ? entry.get("name").getAsString() : id;
        JsonObject anim = entry.getAsJsonObject("animation");
        // Loop counts only when it is a JSON boolean true; a string such as "true" or a number
        // leaves the emote non-looping.
        boolean loop = anim.has("loop") && anim.get("loop").isJsonPrimitive()
                && anim.get("loop").getAsJsonPrimitive().isBoolean() && anim.get("loop").getAsBoolean();
        // A missing animation_length means 0, which is handled below for non-looping emotes; a
        // looping emote keeps 0.
        double length = anim.has("animation_length") ? anim.get("animation_length").getAsDouble() : 0.0;

        AnimationEmote emote = new AnimationEmote(id, name, anim, length, loop);
        if (!loop && length <= 0.0) {
            // Without animation_length the length is where the last keyframe
            // lands, but at least one second.
            double last = 1.0;
            // Time-map tracks are sorted in parseRotation, so the last keyframe holds the largest
            // time. For example, keys at 0.5 and 2.25 give a length of 2.25 s, which is 45 ticks.
            for (Track track : emote.tracks) {
                last = Math.max(last, track.keyframes.get(track.keyframes.size() - 1).time);
            }
            // The emote is rebuilt because the duration is fixed in the Emote constructor; the
            // tracks are parsed again from the same source.
            emote = new AnimationEmote(id, name, anim, last, false);
        }
        return emote;
    }

    /** Same name and same animation source. */
    public boolean sameSource(AnimationEmote other) {
        // Compares the JSON trees by value through Gson's equals, so a re-sent identical animation
        // matches.
        return this.getName().equals(other.getName()) && this.source.equals(other.source);
    }

    @Override
    public void animate(BodyPose model, float ticks) {
        // Fade is 0 at the start and reaches 1 after four ticks; for a non-looping emote it falls
        // back to 0 at the end.
        float fade = this.blend(ticks, FADE_TICKS);
        double seconds = ticks / 20.0;
        // A looping emote with no length is not wrapped. Its seconds keep growing, so past the
        // last key that key's value holds.
        if (this.loop && this.length > 0.0) {
            seconds %= this.length;
        }

        for (int i = 0; i < this.tracks.size(); i++) {
            BodyPose.Part part = part(model, this.bones.get(i));
            double[] rotation = sample(this.tracks.get(i).keyframes, seconds);

            // Degrees to radians; x and y are negated for the model.
            float targetX = (float) Math.toRadians(-rotation[0]);
            float targetY = (float) Math.toRadians(-rotation[1]);
            float targetZ = (float) Math.toRadians(rotation[2]);

            // Blending from the part's current angles fades the emote in over whatever pose the
            // model already had. Setting used marks the part as driven, which EmoteManager checks
            // for the bend joints.
            part.x = lerp(part.x, targetX, fade);
            part.y = lerp(part.y, targetY, fade);
            part.z = lerp(part.z, targetZ, fade);
            part.used = true;
        }
    }

    private static float lerp(float from, float to, float alpha) {
        return from + (to - from) * alpha;
    }

    /**
     * Lower-cases the name and drops underscores, so right_arm, RightArm and rightArm all become
     * rightarm; unknown names return null and their bone is skipped.
     */
    private static String boneKey(String name) {
        String key = name.toLowerCase(Locale.ROOT).replace("_", "");
        switch (key) {
            case "head":
            case "body":
            case "rightarm":
            case "leftarm":
            case "rightleg":
            case "leftleg":
            case "rightarmbend":
            case "leftarmbend":
            case "rightlegbend":
            case "leftlegbend":
                return key;
            default:
                return null;
        }
    }

    /**
     * Expects a key from boneKey; leftleg is the only recognised key left to the default branch.
     */
    private static BodyPose.Part part(BodyPose model, String bone) {
        switch (bone) {
            case "head":
                return model.head;
            case "body":
                return model.body;
            case "rightarm":
                return model.rightArm;
            case "leftarm":
                return model.leftArm;
            case "rightleg":
                return model.rightLeg;
            case "rightarmbend":
                return model.rightArmBend;
            case "leftarmbend":
                return model.leftArmBend;
            case "rightlegbend":
                return model.rightLegBend;
            case "leftlegbend":
                return model.leftLegBend;
            default:
                return model.leftLeg;
        }
    }

    /** Either a map from keyframe time to value, or a single keyframe. */
    private static void parseRotation(JsonElement element, List<Keyframe> frames) {
        // A pre/post object is a single keyframe rather than a time map, so it goes to the
        // single-keyframe branch with time 0.
        if (element.isJsonObject() && !isPrePost(element.getAsJsonObject())) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                double time;
                try {
                    // Keys that are not numbers are skipped; for example, "0.5" gives 0.5 and
                    // "start" is dropped.
                    time = Double.parseDouble(entry.getKey());
                } catch (NumberFormatException skip) {
                    continue;
                }
                Keyframe frame = keyframe(entry.getValue());
                if (frame != null) {
                    frame.time = time;
                    frames.add(frame);
                }
            }
            // Sorting is needed because sample walks the keys in time order, and JSON member order
            // need not follow time.
            Collections.sort(frames, (first, second) -> Double.compare(first.time, second.time));
        } else {
            // A lone value becomes one keyframe at time 0, which sample holds for the whole
            // animation.
            Keyframe frame = keyframe(element);
            if (frame != null) {
                frames.add(frame);
            }
        }
    }

    private static boolean isPrePost(JsonObject object) {
        return object.has("pre") || object.has("post");
    }

    private static Keyframe keyframe(JsonElement element) {
        Keyframe frame = new Keyframe();
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // A missing pre falls back to post and a missing post falls back to pre, so an object
            // with only one of them uses it on both sides. With neither, post is null and no
            // keyframe is made.
            JsonElement post = object.has("post") ? object.get("post") : object.get("pre");
            JsonElement pre = object.has("pre") ? object.get("pre") : post;
            if (post == null) {
                return null;
            }
            frame.pre = vector(pre);
            frame.post = vector(post);
            // Only catmullrom turns on smoothing; any other lerp_mode stays linear.
            frame.smooth = object.has("lerp_mode") && "catmullrom".equals(object.get("lerp_mode").getAsString());
        } else {
            // A plain value or array has no jump at the key, so pre and post share one vector.
            frame.pre = frame.post = vector(element);
        }
        return frame;
    }

    /** A single value repeats on all three axes; missing components are zero. */
    private static MolangParser.Expr[] vector(JsonElement element) {
        MolangParser.Expr[] vector = new MolangParser.Expr[3];
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < 3; i++) {
                // For example, [10, 20] gives 10, 20 and a constant 0 for z; elements past the
                // third are ignored.
                vector[i] = i < array.size() ? scalar(array.get(i)) : MolangParser.constant(0.0);
            }
        } else {
            MolangParser.Expr value = scalar(element);
            // The same Expr instance fills every axis, so 45 rotates 45 degrees on x, y and z.
            vector[1] = vector[0] = vector[2] = value;
        }
        return vector;
    }

    /** A number, a numeric string, or an expression over time (molang). */
    private static MolangParser.Expr scalar(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return MolangParser.constant(element.getAsDouble());
        }
        // Strings that parse as numbers become constants, and any other string is compiled as
        // molang.
        if (element.isJsonPrimitive()) {
            String expression = element.getAsString().trim();
            try {
                return MolangParser.constant(Double.parseDouble(expression));
            } catch (NumberFormatException ignored) {
                return MolangParser.compile(expression);
            }
        }
        // Objects, arrays and JSON null all become 0.
        return MolangParser.constant(0.0);
    }

    private static double[] sample(List<Keyframe> frames, double seconds) {
        // With a single keyframe, its post value is used at every time; before the first of
        // several keys, the first key's pre value is held.
        if (frames.size() == 1 || seconds <= frames.get(0).time) {
            // Before the first key an animation holds its initial value.
            Keyframe first = frames.get(0);
            return eval(frames.size() == 1 ? first.post : first.pre, seconds);
        }

        int last = frames.size() - 1;
        // At or after the last key, that key's post value holds.
        if (seconds >= frames.get(last).time) {
            return eval(frames.get(last).post, seconds);
        }

        // Linear scan for the pair of keys around seconds. It stops before last because seconds is
        // below the last key's time here.
        int index = 0;
        while (frames.get(index + 1).time <= seconds) {
            index++;
        }

        Keyframe a = frames.get(index);
        Keyframe b = frames.get(index + 1);
        // The floor avoids dividing by zero when two keys share a time.
        double span = Math.max(1.0E-6, b.time - a.time);
        // t runs from 0 to 1 across the span; for example, keys at 1.0 and 2.0 with seconds at
        // 1.25 give t = 0.25.
        double t = (seconds - a.time) / span;
        // The left key's post and the right key's pre bound the segment, so a differing pre/post
        // pair makes an instant jump at that key.
        double[] av = eval(a.post, seconds);
        double[] bv = eval(b.pre, seconds);
        double[] out = new double[3];

        // Smoothing applies when either end of the segment is catmullrom.
        if (a.smooth || b.smooth) {
            // At the ends of the list, a missing neighbour is replaced by the segment's own end
            // value.
            double[] p0 = index > 0 ? eval(frames.get(index - 1).post, seconds) : av;
            double[] p3 = index + 2 <= last ? eval(frames.get(index + 2).pre, seconds) : bv;
            for (int i = 0; i < 3; i++) {
                out[i] = catmullRom(p0[i], av[i], bv[i], p3[i], t);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                // For example, going from 0 to 90 degrees at t = 0.25 gives 22.5.
                out[i] = av[i] + (bv[i] - av[i]) * t;
            }
        }
        return out;
    }

    private static double[] eval(MolangParser.Expr[] vector, double time) {
        // Each axis is evaluated with the current seconds value, not with time measured inside the
        // segment.
        return new double[] { vector[0].eval(time), vector[1].eval(time), vector[2].eval(time) };
    }

    // Catmull-Rom spline from p1 to p2, shaped by the neighbours p0 and p3.
    private static double catmullRom(double p0, double p1, double p2, double p3, double t) {
        // At t = 0 the result is p1 and at t = 1 it is p2, so the curve passes through both keys.
        double t2 = t * t;
        double t3 = t2 * t;
        return 0.5 * ((2.0 * p1)
                + (-p0 + p2) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * t3);
    }

    /**
     * time is in seconds. pre is the value approaching the key and post is the value leaving it.
     * smooth marks catmullrom.
     */
    private static final class Keyframe {
        double time;
        MolangParser.Expr[] pre;
        MolangParser.Expr[] post;
        boolean smooth;
    }

    private static final class Track {
        final List<Keyframe> keyframes = new ArrayList<>();
    }
}
