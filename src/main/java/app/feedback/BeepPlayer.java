package app.feedback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import app.dialogs.ZalbeVelUtil;

import logging.Logger2;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.R;

import java.util.Arrays;
import java.util.HashMap;

public final class BeepPlayer {

	public final Context context;
	public final boolean isMemor10;
	public final Handler handler;
	public final SoundPool soundPool;
	public final SparseIntArray soundIds;
	public final HashMap<String, Integer> fileSoundIds;
	public final HashMap<String, Integer> fileSoundCache;
	public String[] beepFiles;
	public SoundPool headsetSoundPool;
	public SparseIntArray headsetSoundIds;
	public float volume;
	public boolean headsetMode;
	public MediaPlayer mediaPlayer;
	public AudioManager audioManager;
	public long lastBeepTime;

	public BeepPlayer(Context context)
	{
		super();
		this.handler = new Handler(Looper.getMainLooper());
		this.lastBeepTime = 0;
		this.soundPool = createSoundPool(false);
		this.context = context;
		this.isMemor10 = Build.VERSION.SDK_INT >= 26 && Build.MANUFACTURER.equals("Datalogic") && Build.MODEL.equals("MEMOR 10");
		Logger2.P("BeepPlayer", "beeps: BeepPlayer(): " + this.isMemor10);
		this.soundIds = new SparseIntArray(5);
		this.soundIds.put(0, this.soundPool.load(this.context, R.raw.informational, 1));
		this.soundIds.put(1, this.soundPool.load(this.context, R.raw.error, 1));
		this.soundIds.put(2, this.soundPool.load(this.context, R.raw.warning, 1));
		this.soundIds.put(3, this.soundPool.load(this.context, R.raw.effect_tick, 1));
		// on this device headset beeps go through MediaPlayer instead of a second SoundPool
		if (this.isMemor10) {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setAudioAttributes(createBeepAttributes());
			this.mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(1));
			this.beepFiles = new String[5];
			Arrays.fill(this.beepFiles, null);
			this.audioManager = (AudioManager) this.context.getSystemService("audio");
		} else {
			this.headsetSoundPool = createSoundPool(true);
			this.headsetSoundIds = new SparseIntArray(5);
			this.headsetSoundIds.put(0, this.headsetSoundPool.load(this.context, R.raw.informational, 1));
			this.headsetSoundIds.put(1, this.headsetSoundPool.load(this.context, R.raw.error, 1));
			this.headsetSoundIds.put(2, this.headsetSoundPool.load(this.context, R.raw.warning, 1));
			this.headsetSoundIds.put(3, this.headsetSoundPool.load(this.context, R.raw.effect_tick, 1));
		}

		this.fileSoundIds = new HashMap<String, Integer>();
		this.fileSoundCache = new HashMap<String, Integer>();
		this.volume = 0.75F;
		this.headsetMode = false;
	}

	@TargetApi(value=26)
	public final void playBeep(int index, String dataSource)
	{
		var files = this.beepFiles;
		if (index >= 0 && files[index] == null && (dataSource == null)) {
			MediaPlayer mp;
			var am = this.audioManager;
			var c = this.context;
			if (index == 0) {
				mp = MediaPlayer.create(c, R.raw.informational, createBeepAttributes(), am.generateAudioSessionId());
			} else if (index == 1) {
				mp = MediaPlayer.create(c, R.raw.error, createBeepAttributes(), am.generateAudioSessionId());
			} else if (index == 2) {
				mp = MediaPlayer.create(c, R.raw.warning, createBeepAttributes(), am.generateAudioSessionId());
			} else if (index == 3) {
				mp = MediaPlayer.create(c, R.raw.effect_tick, createBeepAttributes(), am.generateAudioSessionId());
			} else {
				LoggerService.logWarning("BeepPlayer", "beeps: Unknown beep index " + index);
				mp = MediaPlayer.create(c, R.raw.informational, createBeepAttributes(), am.generateAudioSessionId());
			}

			mp.start();
			mp.setOnCompletionListener(new PlayerCompletionListener(0));
		} else {
			var mp = this.mediaPlayer;
			try {
				if (dataSource == null) {
					mp.setDataSource(files[index]);
				} else {
					mp.setDataSource(dataSource);
				}
			} catch (Exception e) {
				try {
					LoggerService.logError("BeepPlayer", "beeps: datasource error file: " + files[index] + " -> " + e.getMessage());
					return;
				} catch (ArrayIndexOutOfBoundsException ae) {
					LoggerService.logError("BeepPlayer", "beeps: datasource error file: " + dataSource + " -> " + e.getMessage());
				}
				return;
			}
			try {
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				LoggerService.logError("BeepPlayer", "beeps: preparing MediaPlayer: " + e.getMessage());
			}
		}
	}

	public final void setVolume(int percentage)
	{
		if (percentage >= 0 && percentage <= 100) {
			this.volume = percentage / 100.0F;
			Logger2.P("BeepPlayer", "beeps: setBeepVolume(): " + this.volume);
		} else {
			LoggerService.logError("BeepPlayer", "beeps: setBeepVolume(): error, out of range (0-100): " + percentage);
		}
	}

	public static AudioAttributes createBeepAttributes()
	{
		var builder = new AudioAttributes.Builder();
		builder.setUsage(2);
		builder.setContentType(1);
		return builder.build();
	}

	public static SoundPool createSoundPool(boolean forHeadset)
	{
		var builder = new AudioAttributes.Builder();
		builder.setFlags(1);
		builder.setContentType(4);
		if (forHeadset) {
			builder.setUsage(2);
		} else {
			builder.setUsage(1);
		}
		var poolBuilder = new SoundPool.Builder();
		poolBuilder.setAudioAttributes(builder.build());
		return poolBuilder.build();
	}

	@SuppressLint(value="DefaultLocale")
	public final void beep(int beepNr)
	{
		var nr = beepNr >= 5 || beepNr < 0 ? 0 : beepNr;
		Logger2.P("BeepPlayer", String.format("beeps: beep(): %d, vol: %.2f", nr, this.volume));
		if (this.headsetMode) {
			if (this.isMemor10) {
				this.playBeep(nr, null);
			} else {
				this.headsetSoundPool.play(this.headsetSoundIds.get(nr), this.volume, this.volume, 1, 0, 1);
			}
		} else {
			this.soundPool.play(this.soundIds.get(nr), this.volume, this.volume, 1, 0, 1);
		}
	}

	public final void loadBeepFile(int index, String filePath)
	{
		if (index < 5) {
			var pathRes = ZalbeVelUtil.resolvePath(filePath);
			this.soundIds.put(index, this.soundPool.load(pathRes, 1));

			if (this.isMemor10) {
				this.beepFiles[index] = pathRes;
			} else {
				this.headsetSoundIds.put(index, this.headsetSoundPool.load(pathRes, 1));
			}
		}
	}

	public final void setHeadsetMode(boolean enabled)
	{
		Logger2.P("BeepPlayer", "beeps: setHeadsetMode(): " + enabled);
		this.headsetMode = enabled;
	}
}
