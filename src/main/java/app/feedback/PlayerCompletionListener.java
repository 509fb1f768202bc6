package app.feedback;

import android.media.MediaPlayer;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

	public final int action;

	public PlayerCompletionListener(int action)
	{
		super();
		this.action = action;

	}

	@Override
	public final void onCompletion(MediaPlayer player)
	{
		switch (this.action)
		{
			case 0 :
				player.release();
				return;

			default :
				player.reset();
				return;
		}
	}
}
