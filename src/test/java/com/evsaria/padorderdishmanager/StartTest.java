/*
 * Checks that the tables screen starts against the local server and fills its grid with the
 * server's four desks.
 */
package com.evsaria.padorderdishmanager;

import android.widget.GridView;

import com.evsaria.padorderdishmanager.activity.TableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTest {
    @Test
    public void launcherStartsWithItsLayoutAndShowsTheServersTables() {
        TableActivity tables = Robolectric.setupActivity(TableActivity.class);
        GridView grid = tables.findViewById(R.id.table_grid_view);
        // The desk list arrives through a callback posted to the main looper, so the test has to
        // pump that looper until the count matches.
        waitFor(() -> grid.getAdapter().getCount() == 4);
    }
}
