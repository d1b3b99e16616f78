package unnamed;

public final class FloatGroup {
    public float valueB;
    public float valueLowerB;
    public float valueA;
    public float valueI;
    public float valueZ;
    public float valueS;
    public float valueL;
    public float valueC;
    public float valueValue;
    public float valueD2;
    public float valueC2;
    public float valueD;
    public float valueV;
    public float valueF;
    public float valueE;
}
