// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** As read from a file; its timing only drives keyframes, which are not applied, and is not kept. */
public class AnimationController extends Object3D {
    AnimationController() {}
}
