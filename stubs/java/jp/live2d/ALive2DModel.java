// Stand-in for the Live2D Cubism core's model. It keeps parameter values and reads the placeholder
// .moc, a small JSON text of its own: {"width":W,"height":H,"draw_data":[{"id":..,"rect":[l,t,r,b]}]}
// in canvas units, y pointing down.
package jp.live2d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class ALive2DModel {
    private final Map<String, Float> params = new HashMap<>();
    private final Map<String, Float> savedParams = new HashMap<>();
    protected float canvasWidth;
    protected float canvasHeight;
    protected String[] drawDataIds;
    protected float[][] drawDataRects;

    protected void readMoc(byte[] moc) throws JSONException {
        JSONObject json = new JSONObject(new String(moc));
        canvasWidth = (float) json.getDouble("width");
        canvasHeight = (float) json.getDouble("height");
        JSONArray drawData = json.getJSONArray("draw_data");
        drawDataIds = new String[drawData.length()];
        drawDataRects = new float[drawData.length()][4];
        for (int i = 0; i < drawData.length(); i++) {
            drawDataIds[i] = drawData.getJSONObject(i).getString("id");
            JSONArray rect = drawData.getJSONObject(i).getJSONArray("rect");
            for (int j = 0; j < 4; j++) {
                drawDataRects[i][j] = (float) rect.getDouble(j);
            }
        }
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    public void setParamFloat(String id, float value) {
        params.put(id, value);
    }

    public float getParamFloat(String id) {
        Float value = params.get(id);
        return value == null ? 0 : value;
    }

    public void addToParamFloat(String id, float value) {
        setParamFloat(id, getParamFloat(id) + value);
    }

    public void saveParam() {
        savedParams.clear();
        savedParams.putAll(params);
    }

    public void loadParam() {
        params.clear();
        params.putAll(savedParams);
    }

    public int getDrawDataIndex(String id) {
        for (int i = 0; i < drawDataIds.length; i++) {
            if (drawDataIds[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The corners of a draw data, x and y in turn. */
    public float[] getTransformedPoints(int index) {
        float[] r = drawDataRects[index];
        return new float[]{r[0], r[1], r[2], r[1], r[2], r[3], r[0], r[3]};
    }

    public void update() {
    }

    public abstract void draw();
}
