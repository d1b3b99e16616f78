package unnamed;

public class BaseScreen {
    public BaseScreen() {}

    public BaseScreen(boolean flag) {
        this();
    }

    // 清空资源缓存
    public void update() {
        AppCanvas.resources.readChunk();
    }
}
