/*
 * Base screen whose update step reads the next chunk of the shared resource pack.
 */
package unnamed;

public class BaseScreen {
    public BaseScreen() {}

    public BaseScreen(boolean flag) {
        this();
    }

    // 读入资源包的下一块
    public void update() {
        AppCanvas.resources.readChunk();
    }
}
