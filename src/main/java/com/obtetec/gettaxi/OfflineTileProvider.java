/*
 * Map tiles for the fleet devices that draw no online base map: tiles stored with the app under
 * files/tiles/{zoom}/{x}/{y}.png. A tile that is not there is left blank.
 */
package com.obtetec.gettaxi;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.nio.file.Files;

public class OfflineTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    @Override
    public Tile getTile(int x, int y, int zoom) {
        File file = new File(TaxiApp.getAppContext().getFilesDir(), "tiles/" + zoom + "/" + x + "/" + y + ".png");
        if (!file.isFile()) {
            return NO_TILE;
        }
        try {
            return new Tile(TILE_SIZE, TILE_SIZE, Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            com.obtetec.util.CrashUtil.logException(e);
            return NO_TILE;
        }
    }
}
