package unnamed;

// Container for a group of ViewCamera entities.
// Manages their lifecycle (create, dispose, apply).
public final class EntityGroup extends Engine
{
    private ObjectList objects;

    // create the internal ObjectList
    public final int create()
    {
        // Must run before add, apply or dispose. After dispose the list is null until create runs
        // again.
        objects = new ObjectList();
        return 0;
    }

    // add an entity to the group
    public final int add(ViewCamera entity)
    {
        objects.add(entity);
        return 0;
    }

    // dispose all entities and clear the list
    public final int dispose()
    {
        // Null entries are skipped. The size is read once before the loop.
        for (int i = 0, sz = objects.size; i < sz; i++)
        {
            ViewCamera camera = (ViewCamera)objects.get(i);

            if (camera != null)
            {
                camera.release();
            }
        }

        objects.clear();
        objects = null;

        return 0;
    }

    // apply all entities in the group
    public final int apply()
    {
        for (int i = 0, sz = objects.size; i < sz; i++)
        {
            ViewCamera camera = (ViewCamera)objects.get(i);

            if (camera != null)
            {
                camera.apply();
            }
        }

        return 0;
    }
}
