package app.licensing;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.beacon.BeaconMain;
import com.daltevio.library.json.zalbevel.profile.beacon.Beacon;
import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.select_pph.LoadProfileOptionsBeacon;
import com.zalbevel.emulator.service.ZalbeVelService;

import logging.Logger2;

import java.io.FileReader;
import java.io.Reader;

public final class BeaconStarter implements Runnable {

    public final int kind;
    public final LoadProfileOptionsBeacon service;

    public BeaconStarter(LoadProfileOptionsBeacon service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {

        switch (this.kind) {

            case 0 -> {
                LoadProfileOptionsBeacon self = this.service;
                IntentFilter filter = new IntentFilter("com.zalbevel.daltevio.beacon.RESPONSE");
                filter.addAction("com.next.beacon.ACTION");
                ZalbeVelService service = self.service;
                service.registerReceiver(self.receiver, filter);
                String path = null;
                BeaconMain main = null;
                Profile profile = service.profile;
                if (profile != null && profile.getPath() != null) {
                    path = service.profile.getPath() + "/_tnx_beacon.jcf";
                    Gson gson = new Gson();
                    try {
                        Reader reader = new FileReader(path);
                        main = gson.fromJson(reader, BeaconMain.class);
                        reader.close();
                    } catch (Exception e) {
                        LoggerService.logException("LoadProfileOptionsBeacon", e);
                    }
                }
                if (main == null) {
                    Logger2.debug("LoadProfileOptionsBeacon", "beacon: getParams(): config file error: " + path);
                    self.onError(270);
                } else {
                    Logger2.debug("LoadProfileOptionsBeacon", "beacon: getParams(): " + new Gson().toJson(main));
                }
                if (main != null) {
                    Beacon beacon = self.beacon;
                    Logger2.debug("LoadProfileOptionsBeacon", "beacon: startBeaconService(): " + beacon.packageName);
                    String className = beacon.packageName + ".StartServiceActivity";
                    ComponentName name = new ComponentName(beacon.packageName, className);
                    Intent intent = new Intent();
                    intent.setComponent(name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("json", new Gson().toJson(main));
                    intent.putExtra("responseAction", "com.zalbevel.daltevio.beacon.RESPONSE");

                    try {
                        service.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        self.onError(271);
                        return;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        self.onError(270);
                        return;
                    }
                    Handler checker = new Handler();
                    checker.postDelayed(new BeaconStarter(self, 1), 2733);
                }
            }

            default -> {
                LoadProfileOptionsBeacon self = this.service;
                if (self.pending)
                    self.onError(272);
            }
        }
    }
}
