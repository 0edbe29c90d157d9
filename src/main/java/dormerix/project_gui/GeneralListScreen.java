/*
 * Shows race standings after a race, sorted by points from CGUserCareer.generalClasification, with
 * only an OK soft button. Init sorts racers into two parallel Vectors and updateList appends
 * place, nick and points to columns 0, 1 and 2. Confirming in championship mode unlocks the
 * finished track, moves m_nRaceID on and opens either EndOfCareerScreen or CareerScreen; other
 * modes go to the main menu.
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

public class GeneralListScreen extends MainList {

    private Vector resultsColumnNicks = new Vector();
    private Vector resultsColumnTotal = new Vector();
    public static SortVector players = null;

    public GeneralListScreen() {
        super(0, false, 0);
        columns = new Vector();
        columns.addElement(new UIListColumn(12, 8));
        // Columns are place, nick and points, matching the header order and the column indexes
        // updateList uses.
        columns.addElement(new UIListColumn(43, 4));
        columns.addElement(new UIListColumn(45, 1));
        headers.addElement(ApplicationData.defaultFont.encodeDynamicString(""));
        headers.addElement(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_RESULTS_NICK"));
        headers.addElement(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_RESULTS_TOTALTIME"));
        showHeaders = true;
        // Scrollbars appear only in championship and single-competition modes.
        showScrollbars = CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS || CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION;
        // Only the left soft button is given an image, so rightSoftButton just returns false.
        setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a,
                null, null);
        setCaption(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_RACE_RESULTS"));
        Init();
    }

    /**
     * Marks the track at the current m_nRaceID as unlocked; setting an already true entry changes
     * nothing.
     */
    public void unlockMaps() {
        if (CGUserCareer.tracksUnlocked[CGUserCareer.m_nRaceID] == false) {
            CGUserCareer.tracksUnlocked[CGUserCareer.m_nRaceID] = true;
        }
    }

    public void Init() {
        int[] resultsTmp = new int[CGUserCareer.NUM_CARS];
        for (int i = 0; i < CGUserCareer.NUM_CARS; i++) {
            // Copy of the points, because the selection below overwrites each picked entry.
            resultsTmp[i] = CGUserCareer.generalClasification[i];
        }

        // order racers by descending points
        int[] resultsOrder = new int[CGUserCareer.NUM_CARS];
        // Selection by repeated maximum: each pass picks the highest remaining score, lowest index
        // first on ties, then sets it to -1000000. Scores {3, 7, 7} give order 1, 2, 0. A score at
        // or below -1000000 is never chosen and leaves its slot at the default 0.
        for (int i = 0; i < CGUserCareer.NUM_CARS; i++) {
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
        for (int i = 0; i < CGUserCareer.NUM_CARS; ++i) {
            // Any exception while fetching a racer adds a placeholder to both columns, keeping
            // them equal in length for updateList.
            try {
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
     * Clears first so calling it again replaces rows instead of adding to them; totalCol must be
     * at least as long as nickCol, and places start at "1. ".
     */
    public void updateList(Vector nickCol, Vector totalCol) {
        clearList();
        for (int i = 0; i < nickCol.size(); i++) {
            append(ApplicationData.defaultFont.encodeDynamicString((i + 1) + ". "), 0);
            append((String) nickCol.elementAt(i), 1);
            append((String) totalCol.elementAt(i), 2);
        }
    }

    /**
     * In the championship this unlocks the track and advances m_nRaceID; reaching 9 ends the career,
     * otherwise play returns to the career screen. Any other mode goes to the main menu.
     */
    public boolean leftSoftButton() {
        if (CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS) {
            // Runs before the increment so it unlocks the race just finished, not the next one.
            unlockMaps();
            CGUserCareer.m_nRaceID++;
            if (CGUserCareer.m_nRaceID >= CGUserCareer.NUM_RACES) {
                UIScreen.SetCurrentScreen(new EndOfCareerScreen(CGUserCareer.FindHumanPosition()));
            } else {
                UIScreen.SetCurrentScreen(new CareerScreen());
            }
        } else {
            ApplicationData.goToMainMenu();
        }
        return true;
    }

    /**
     * Fire behaves exactly like the OK soft button.
     */
    public boolean onFireAction() {
        return leftSoftButton();
    }

    public boolean rightSoftButton() {
        return false;
    }
}
