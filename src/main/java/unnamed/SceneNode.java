package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

// Scene graph node with a transform, controller list, and MeshBuilder.
public class SceneNode implements EntryHandler
{
    public MeshBuilder builder;
    public crlM44 matrix;
    public boolean loaded;
    public int carIndex; // slot index; also selects the AI controller
    public SceneObject sceneObject;

    public boolean visible = true;
    private ObjectList children;
    

    private static crlV4 scratch = new crlV4();
    private static SceneObject sharedNode;
    private boolean initialized;
    public Appearance2 sprite;
    private static float timer;
    private static int phase;

    // Creates the mesh builder and its sprite once.
    public boolean load()
    {
        // Guarded so builder and sprite are made once; returns true only on the first call.
        if (!loaded)
        {
            builder = SceneLoader.createQuad(2.6f, 5f, (byte)0, (byte)64, (byte)63, (byte)127);
            sprite = new Appearance2();
            builder.setAppearance(sprite);
            loaded = true;
            return true;
        }
        return false;
    }

    // Loads the shared node from resources and attaches it to the scene object.
    public final void loadShared()
    {
        // sharedNode, phase and timer are static, so all nodes share one animation; only the node
        // that loaded it drives it.
        sharedNode = AppCanvas.resources.getSceneObject(113514746782572L);
        sceneObject.addChild(sharedNode);
        phase = 0;
        initialized = true;
    }

    
    // Drives the shared node's animation state machine.
    public void onCarUpdate(Car car)
    {
        if (!initialized)
            return;

        switch (phase)
        {
        case 0: // Idle: random chance to start animation
            // Values 6 to 9 start a motion, a 4 in 10 chance per update; phases 1 to 3 are equally
            // likely.
            if (AppCanvas.random.nextInt(10) > 5)
                phase = 1 + AppCanvas.random.nextInt(3);
            break;
        case 1: // Moving up: increase scratch.y by 12 * frameTime
            scratch.y += 12f * Game.frameTime;
            if (scratch.y > 10f)
            {
                scratch.y = 10f;
                phase = 2;
            }
            sharedNode.setPosition(scratch);
            break;

        case 2: // Moving down: decrease scratch.y by 12 * frameTime
            scratch.y -= 12f * Game.frameTime;
            if (scratch.y < 0f)
            {
                scratch.y = 0f;
                phase = 0;
            }
            sharedNode.setPosition(scratch);
            break;

        case 3: // Rotating: increase the rotation angle by 120 * frameTime
            timer += 120f * Game.frameTime;
            // 1440 degrees is four full turns; at 120 per frameTime unit that takes 12 units.
            if (timer > 1440f)
            {
                timer = 0f;
                phase = 0;
            }
            sharedNode.setOrientation(timer, 0f, 1f, 0f);
            break;

        default:
            return;
        }
    }

    // Attaches this node to a parent scene node at the given car index.
    public final void attach(SceneObject parent, int carIndex)
    {
        this.carIndex = carIndex;
        sceneObject = parent;
        // enter() resets this matrix, so attach() must run before enter().
        matrix = new crlM44();
    }

    // Type 3 shows the node; types 2 and 1 set the type of this slot's AI controller.
    public void handle(Item entry)
    {
        TargetSteering ai;
        byte value;

        if (entry.getTypeCode() == 3)
        {
            setActive(true);
            GameState.instance.player.locked = false;
            // Value 7 hides the node again right after unlocking the player.
            if (((ShortEntry)entry).value == 7)
            {
                setActive(false);
                return;
            }
        }
        else if (entry.getTypeCode() == 2 && carIndex != 0)
        {
            // Slot 0 is skipped, so only slots 1 and up are cast to TargetSteering.
            ByteSlot slot = (ByteSlot)entry;
            ai = (TargetSteering)GameState.instance.controllers[carIndex];
            value = slot.value;
            ai.setType(value);
        }
        else if (entry.getTypeCode() == 1 && carIndex != 0)
        {
            // Type 0 falls to setType's default: range 5000 and no speed cap.
            value = 0;
            ai = (TargetSteering)GameState.instance.controllers[carIndex];
            ai.setType(value);
        }
    }

    // Shows this node's mesh builder.
    public void show()
    {
        setActive(true);
    }

    // Updates all child controllers by calling their update() in order.
    public final void updateChildren()
    {
        // Size is read once, so no controller may be added or removed during the loop.
        int len = children.size;
        for (int i = 0; i < len; i++)
        {
            ControllerBase child = (ControllerBase)children.get(i);
            child.update();
        }
    }

    // Sets the transform matrix for this node.
    public final void setMatrix(crlM44 mat)
    {
        matrix.set(mat);
        sceneObject.setMatrix(matrix);
    }

    /**
     * Leaves children null; updateChildren, addChild and removeChild need one of the other
     * constructors.
     */
    public SceneNode(boolean nodup)
    {
    }

    // Creates the children ObjectList with initial capacity 8.
    public SceneNode(boolean nodup, boolean hasChildren)
    {
        this(false);
        children = new ObjectList(8, 8);   
    }

    public SceneNode()
    {
        this(false, false);
    }

    // Leaves any previous scene object, then enters the given one and registers it.
    public void enter(SceneObject parent, int carIndex)
    {
        // Detaches the builder and shared node from any previous scene object first.
        exit();

        sceneObject = parent;
        sceneObject.setRenderingEnabled(true);
        matrix.setIdentity();

        Game.scene.addEntity(sceneObject);

        // load() must have run first, since sprite and builder are created there.
        sprite.apply(40152077078831L, 12);
        // Pixels with alpha below 0.25 are discarded.
        sprite.appearance.getCompositingMode().setAlphaThreshold(0.25f);

        // Only slot 0 shows the mesh builder
        if (this.carIndex == 0)
        {
            sceneObject.addChild(builder);
        }
    }

    public void exit()
    {
        if (sceneObject != null)
        {
            sceneObject.removeChild(builder);
            if (initialized)
            {
                sceneObject.removeChild(sharedNode);
                sharedNode = null;
                initialized = false;
            }

            sprite.clearTexture();
            Game.scene.removeEntity(sceneObject);
            sceneObject = null;
        }
    }

    public final void setActive(boolean enabled)
    {
        builder.setRenderingEnabled(enabled);
    }


    // Adds a controller to this node's children list.
    public final void addChild(ControllerBase controller)
    {
        children.add(controller);
    }

    // Removes a controller from this node's children list.
    public final void removeChild(ControllerBase controller)
    {
        children.remove(controller);
    }
}
