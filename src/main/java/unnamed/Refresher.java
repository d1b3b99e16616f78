package unnamed;

public final class Refresher extends BaseScreen
{
  public final void refresh()
  {
    AppCanvas.renderer.flush();
  }
}
