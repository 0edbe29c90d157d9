/*
 * Shows the career standings as a three-column list of place number, racer nick and points taken
 * from CGUserCareer.generalClasification. Init orders racers by points into two parallel Vectors,
 * and updateList turns them into rows. The back soft button and the fire action both return to
 * CareerScreen.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.SortVector;
import dormerix.core_gui.UIListColumn;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

import java.util.Vector;

public class GeneralListForCareer extends MainList {
    private Vector resultsColumnNicks = new Vector();
    private Vector resultsColumnTotal = new Vector();
    int endOfCarrerPosition = -1;
    public static SortVector players = null;
    private int cashAwarded = 0;
    private int fpAwarded = 0;

    public GeneralListForCareer() {
        super(0, false, 0);
        columns = new Vector();
        // Columns are place, nick and points, matching the header order and the column indexes 0,
        // 1 and 2 that updateList appends to.
        columns.addElement(new UIListColumn(12, 8));
        columns.addElement(new UIListColumn(43, 4));
        columns.addElement(new UIListColumn(45, 1));
        headers.addElement(ApplicationData.defaultFont.encodeDynamicString(""));
        headers.addElement(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_RESULTS_NICK"));
        headers.addElement(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_RESULTS_TOTALTIME"));
        showHeaders = true;
        // Scrollbars appear only in championship and single-competition modes.
        showScrollbars = CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS || CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION;
        setSoftButtonImage(null, null,
                ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
        setCaption(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_RACE_RESULTS"));
        Init();
    }

    public void Init() {
        // Works on a copy, since the selection below overwrites each picked entry.
        int[] resultsTmp = new int[CGUserCareer.NUM_CARS];
        for (int i = 0; i < CGUserCareer.NUM_CARS; i++) {
            resultsTmp[i] = CGUserCareer.generalClasification[i];
        }

        int[] resultsOrder = new int[CGUserCareer.NUM_CARS];

        // order racers by descending points
        for (int i = 0; i < CGUserCareer.NUM_CARS; i++) {
            // Each pass takes the highest remaining score, the lowest index first on ties, and
            // marks it with -1000000 so it is not picked again; scores {5, 9, 5} give order 1, 0,
            // 2. A score at or below that mark is never picked and its slot keeps the default 0.
            int maxPoints = -1000000;
            int maxPos = -1;
            for (int j = 0; j < CGUserCareer.NUM_CARS; j++) {
                if (resultsTmp[j] > maxPoints) {
                    maxPoints = resultsTmp[j];
                    maxPos = j;
                }
            }
            if (maxPos >= 0) {
                resultsTmp[maxPos] = -1000000;
                resultsOrder[i] = maxPos;
            }
        }
        resultsColumnNicks.removeAllElements();

        resultsColumnTotal.removeAllElements();

        for( int i = 0; i < CGUserCareer.NUM_CARS; ++i )
        {
        // If fetching a racer throws any exception, a placeholder is added to both columns so they
        // stay the same length.
        try
        {
                resultsColumnNicks.addElement(CGEngine.testApp.GetBolid(resultsOrder[i]).GetNick());
                resultsColumnTotal.addElement(ApplicationData.defaultFont.encodeDynamicString("" + CGUserCareer.generalClasification[resultsOrder[i]]));
            } catch (Exception e) {
                resultsColumnNicks.addElement(ApplicationData.defaultFont.encodeDynamicString("--empty--"));
                resultsColumnTotal.addElement(ApplicationData.defaultFont.encodeDynamicString("0"));
            }
        }

        updateList(resultsColumnNicks, resultsColumnTotal);
    }

    /**
     * Clears the list first so repeated calls do not pile up rows; totalCol must hold at least as
     * many entries as nickCol. Place labels start at "1. ".
     */
    public void updateList(Vector nickCol, Vector totalCol) {
        clearList();
        for (int i = 0; i < nickCol.size(); i++) {
            append(ApplicationData.defaultFont.encodeDynamicString((i + 1) + ". "), 0);
            append((String) nickCol.elementAt(i), 1);
            append((String) totalCol.elementAt(i), 2);
        }
    }

    public boolean leftSoftButton() {
        return false;
    }

    public boolean onFireAction() {
        return rightSoftButton();
    }

    /**
     * Fire also lands here, so both inputs leave for CareerScreen.
     */
    public boolean rightSoftButton() {
        UIScreen.SetCurrentScreen(new CareerScreen());
        return true;
    }
}
