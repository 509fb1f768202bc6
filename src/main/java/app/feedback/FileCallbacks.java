package app.feedback;

import com.zalbevel.emulator.helpers.FileHandler;

public final class FileCallbacks implements FileHandler.UploadListener {

	public final ProfileEventManager owner;

	public FileCallbacks(ProfileEventManager owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void onSuccess(String fileName, Integer conn)
	{
		this.owner.api.sendFileAsyncResult(fileName, null);
	}

	@Override
	public final void onFailure(String fileName, String errorMessage, Integer conn)
	{
		this.owner.api.sendFileAsyncResult(fileName, errorMessage);
	}
}
