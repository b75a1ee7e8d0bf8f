/*
 * Keeps one shared record of the ten panes, holding a text value and a selected flag for each pane
 * index. The single instance is built on the first getInstance call and reused after that. Each
 * setter ignores an index outside 0 to PANE_COUNT - 1.
 */
package ctf.re.medium_2;

import java.util.Random;
import java.util.UUID;

public class AppState {

    public static int PANE_COUNT = 10;
    private static AppState instance = null;
    private String[] viewValues;
    private boolean[] viewSelected;

    /**
     * Runs only once, from getInstance. Each launch therefore starts with fresh random flags and
     * new UUID strings, so no pane begins with a fixed value.
     */
    private AppState()
    {
        viewValues = new String[PANE_COUNT];
        viewSelected = new boolean[PANE_COUNT];

        Random r = new Random();

        for (int i = 0; i < PANE_COUNT; i++) {
            viewSelected[i] = r.nextBoolean();
            viewValues[i] = UUID.randomUUID().toString();
        }
    }

    public static AppState getInstance() {

        if (instance == null) {
            instance = new AppState();
        }

        return instance;

    }

    public void setSelected(int paneId, boolean selected) {
        if (paneId >= 0 && paneId < PANE_COUNT) {
            viewSelected[paneId] = selected;
        }
    }

    public void setValue(int paneId, String text) {

        if (paneId >= 0 && paneId < PANE_COUNT) {
            viewValues[paneId] = text;
        }

    }

    public boolean getSelected(int paneId) {

        return (paneId >= 0 && paneId < AppState.PANE_COUNT) ? viewSelected[paneId] : null;

    }

    public String getValue(int paneId) {

        return (paneId >= 0 && paneId < PANE_COUNT) ? viewValues[paneId] : null;

    }
}
