/*
 * Two AGSL RuntimeShader wrappers and a runnable for the floating bar. The two objects share the
 * rounded-box distance and use it the same way: a ramp from 0 inside the shape to 1 at its rim
 * sets how strongly each pixel is bent. Each setter binds one uniform or input shader by the name
 * it has in its SKSL, so the uniform blocks and setters must be renamed together. ViewPostRunnable
 * climbs from a view to its bar group and restyles that group's items only if the bar already
 * tracks it.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.graphics.RuntimeShader
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup

/** Rounded-box distance shared by both shaders. */
private const val SD_ROUND_BOX = """
float sdRoundBox(float2 p, float2 b, float r) {
    float2 q = abs(p) - b + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}
"""

/** AGSL shader of the liquid GlassDrawable (API 33+): the blurred backdrop, bent inwards at the rim. */
object LiquidAgsl {
    /**
     * edge is 0 from bevel inside the rim inwards and 1 at and beyond the rim: with bevel 20, a
     * point 10px inside gives -10/20, so edge is 0.5. Samples move towards the centre by edge
     * times refraction, clamped to size, then get a horizontal 2:1:1 blur; dark scales rgb to 85%.
     */
    private const val SKSL = """
uniform shader backdrop;
uniform float2 center;
uniform float2 halfSize;
uniform float cornerRadius;
uniform float2 size;
uniform float blurRadius;
uniform float refraction;
uniform float bevel;
uniform float dark;
$SD_ROUND_BOX
half4 main(float2 xy) {
    float2 p = xy - center;
    float edge = clamp(1.0 + sdRoundBox(p, halfSize, cornerRadius) / bevel, 0.0, 1.0);
    float2 dir = length(p) > 0.0 ? normalize(p) : float2(0.0);
    float2 at = clamp(xy - dir * edge * refraction, float2(0.0), size);
    float2 o = float2(blurRadius * 0.5, 0.0);
    half4 c = (backdrop.eval(at) * 2.0 + backdrop.eval(at + o) + backdrop.eval(at - o)) * 0.25;
    return half4(mix(c.rgb, c.rgb * 0.85, half(dark)), c.a);
}
"""

    /**
     * setFloatUniform and setInputShader throw if the name is not declared in this SKSL.
     */
    fun create() = RuntimeShader(SKSL)
    fun setBackdrop(s: RuntimeShader, backdrop: Shader) = s.setInputShader("backdrop", backdrop)
    fun setCenter(s: RuntimeShader, x: Float, y: Float) = s.setFloatUniform("center", x, y)
    fun setHalfSize(s: RuntimeShader, w: Float, h: Float) = s.setFloatUniform("halfSize", w, h)
    fun setCornerRadius(s: RuntimeShader, r: Float) = s.setFloatUniform("cornerRadius", r)
    fun setSize(s: RuntimeShader, w: Float, h: Float) = s.setFloatUniform("size", w, h)
    fun setBlurRadius(s: RuntimeShader, r: Float) = s.setFloatUniform("blurRadius", r)
    fun setRefraction(s: RuntimeShader, r: Float) = s.setFloatUniform("refraction", r)
    fun setBevel(s: RuntimeShader, b: Float) = s.setFloatUniform("bevel", b)
    fun setDark(s: RuntimeShader, d: Float) = s.setFloatUniform("dark", d)
}

/** AGSL shader of the LiquidLensView (API 33+): the snapshot magnified in the lens, split in colour at its rim. */
object LiquidAgslShaderHelper {
    /**
     * Inside the rim (edge 0) the lens samples p / ior, which magnifies: with ior 1.35, a pixel
     * 27px from origin reads the one 20px away. Towards the rim, red and blue split by chroma *
     * edge. A 30% soft blend follows, then a white mix of 0.18 * edge when lightMode is 0.
     * alphaFactor scales all four channels.
     */
    private const val SKSL = """
uniform shader snapshot;
uniform float2 origin;
uniform float2 halfSize;
uniform float radius;
uniform float2 viewSize;
uniform float blurRadius;
uniform float chroma;
uniform float ior;
uniform float edgeWidth;
uniform float lightMode;
uniform float alphaFactor;
uniform float tilt;
$SD_ROUND_BOX
half4 main(float2 xy) {
    float2 p = xy - origin;
    float edge = clamp(1.0 + sdRoundBox(p, halfSize, radius) / edgeWidth, 0.0, 1.0);
    float2 at = origin + mix(p / ior, p, edge);
    at.y += tilt * p.x * 0.1;
    at = clamp(at, float2(0.0), viewSize);
    float2 ca = float2(chroma * edge, 0.0);
    float2 o = float2(blurRadius * 0.25, 0.0);
    half3 soft = (snapshot.eval(at + o).rgb + snapshot.eval(at - o).rgb) * 0.5;
    half3 c = half3(snapshot.eval(at + ca).r, snapshot.eval(at).g, snapshot.eval(at - ca).b);
    c = mix(mix(c, soft, 0.3), half3(1.0), half((0.08 + 0.1 * (1.0 - lightMode)) * edge));
    return half4(c, 1.0) * half(alphaFactor);
}
"""

    /**
     * ior is only set by setConstants.
     */
    fun create() = RuntimeShader(SKSL)
    fun setSnapshot(s: RuntimeShader, snapshot: Shader) = s.setInputShader("snapshot", snapshot)
    fun setOrigin(s: RuntimeShader, x: Float, y: Float) = s.setFloatUniform("origin", x, y)
    fun setHalfSize(s: RuntimeShader, w: Float, h: Float) = s.setFloatUniform("halfSize", w, h)
    fun setRadius(s: RuntimeShader, r: Float) = s.setFloatUniform("radius", r)
    fun setViewSize(s: RuntimeShader, w: Float, h: Float) = s.setFloatUniform("viewSize", w, h)
    fun setBlurRadius(s: RuntimeShader, r: Float) = s.setFloatUniform("blurRadius", r)
    fun setChroma(s: RuntimeShader, c: Float) = s.setFloatUniform("chroma", c)
    /** The lens glass's refractive index. */
    fun setConstants(s: RuntimeShader) = s.setFloatUniform("ior", 1.35f)
    fun setEdgeWidth(s: RuntimeShader, w: Float) = s.setFloatUniform("edgeWidth", w)
    fun setLightMode(s: RuntimeShader, m: Float) = s.setFloatUniform("lightMode", m)
    fun setAlphaFactor(s: RuntimeShader, a: Float) = s.setFloatUniform("alphaFactor", a)
    fun setTilt(s: RuntimeShader, t: Float) = s.setFloatUniform("tilt", t)
}

/** Styles the items of the bar again when one of its item parts (the tracked ids) attaches anew. */
internal class ViewPostRunnable(private val bar: FloatingBottomBar, private val view: View, private val targetId: Int) : Runnable {
    override fun run() {
        // The nearest ancestor ViewGroup whose id is targetId is the bar group; if there is none,
        // nothing is restyled.
        val group = generateSequence(view.parent) { it.parent }.filterIsInstance<ViewGroup>().firstOrNull { it.id == targetId } ?: return
        if (!bar.processedBars.containsKey(group)) return
        // A group with no stored colour is judged by the 0xFF121212 fallback.
        bar.styleItems(group, bar.styleOf(group), FloatingBottomBar.isLightColor(bar.barColors[group] ?: 0xFF121212.toInt()))
    }
}
