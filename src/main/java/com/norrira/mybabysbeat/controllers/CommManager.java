/*
 * Uploads a recording, its _orig companion and up to four images as one multipart POST through
 * Retrofit. It then hands the returned link to ShareController, or reports failure to the
 * SharingActivity. A 120-second timer runs alongside the request, and cancel on the shared future
 * decides whether the timer or the callback reports the outcome. The scheduler and future are
 * static, so a later upload replaces the earlier upload's future.
 */
package com.norrira.mybabysbeat.controllers;

import android.os.Build;
import android.provider.Settings;

import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.ui.SharingActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class CommManager {
	/**
	 * Static state shared by all uploads; each call overwrites both fields, so callbacks from an
	 * earlier upload check the newest timer.
	 */
	private static ScheduledExecutorService scheduler;
	private static ScheduledFuture shareTimeoutScheduled;
	
	public interface uploadRecInt {

		@Multipart
		@POST("/") public void upload(
				@Part("recording") TypedFile recordingFile,
				@Part("orig_recording") TypedFile origRecordingFile,
				@Part("ID") String androidId,
				@Part("RecordingWeek") String recordingWeek,
				@Part("DeviceModel") String deviceModel,
				@Part("AppVersion") String appVersion,
				@Part("user_images") String sTotalImages,
				@Part("target_length") String recordingDuration,
				@Part("filter_type") String filterType,
				@Part("image1") TypedFile image1,
				@Part("image2") TypedFile image2,
				@Part("image3") TypedFile image3,
				@Part("image4") TypedFile image4,
				Callback<Response> callback);
	}

	public static void uploadRec(Recording rec,List<File> imageList,final SharingActivity delegate)
	{		
		
		try{
			// The endpoint carries the device locale as the language query value, for example
			// en_US.
			RestAdapter restAdapter=new RestAdapter.Builder()
            .setEndpoint(String.format("https://mobile.app-backend.example/bs/mbb_and_rec_share.php?language=%s", MainController.getImpl().getRootActivity().getResources().getConfiguration().locale)).build();

		uploadRecInt service=restAdapter.create(uploadRecInt.class);
		TypedFile recordingFile = new TypedFile("multipart/form-data", new File(rec.getRecordingPath()));
		// Matches the companion name written during recording: the recording path + "_orig.wav".
		TypedFile origRecordingFile = new TypedFile("multipart/form-data", new File(rec.getRecordingPath()+"_orig.wav"));
		
		String android_id = Settings.Secure.getString(MainController.getImpl().getRootActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		String recordingWeek=rec.getRecWeek();
		String deviceModel = Build.MANUFACTURER+"."+Build.MODEL;
		String app_version =MainController.getImpl().getPackageInfo().versionName;
		// Ends as the list size capped at 4. For example, six images send only the first four with
		// "4"; an empty list sends every image part as null with "0".
		int totalImages=0;
		
		TypedFile image1 = null;
		if (imageList.size() >=1) {
			image1 = new TypedFile("multipart/form-data", imageList.get(0));
			totalImages = 1;
		}
		
		TypedFile image2 = null;
		if (imageList.size() >=2) {
			image2 = new TypedFile("multipart/form-data", imageList.get(1));
			totalImages = 2;
		}

		
		TypedFile image3 = null;
		if (imageList.size() >=3) {
			image3 = new TypedFile("multipart/form-data", imageList.get(2));
			totalImages = 3;
		}

		TypedFile image4 = null;
		if (imageList.size() >=4) {
			image4 = new TypedFile("multipart/form-data", imageList.get(3));
			totalImages = 4;
		}
		
		
		final String sTotalImages = String.valueOf(totalImages);

		service.upload(recordingFile,origRecordingFile, android_id,recordingWeek,deviceModel,app_version,sTotalImages,rec.getRecDuration(),rec.getFilterType(),image1,image2,image3,image4,new Callback<Response>() {
			@Override
			public void success(Response response, Response rawResponse) 
			{
				
				// once the timeout has reported the failure, a late answer reports nothing more
				if (shareTimeoutScheduled != null && !shareTimeoutScheduled.cancel(true)) {
					return;
				}
				
				// The body is read as "flag,link". For example, "1,abc" shares the link "abc". Any
				// other flag goes to the failure branch, and a missing link or non-numeric flag
				// throws into the catch.
				String sRes = new String(((TypedByteArray) response.getBody()).getBytes());
				String[] resultsArray=sRes.split(",");
				
				try {
					// result:resultFlag,link
					
					
					if (Integer.parseInt(resultsArray[0]) == 1) {
						String linkToShare=resultsArray[1];
						Cortex.LogInfo("Sharing link:"+linkToShare);
						HashMap<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("duration", rec.getRecDuration());
						eventParams.put("number of images", sTotalImages);
						eventParams.put("week", rec.getRecWeek());
						Cortex.trackEvent("RecShare_Loading_Complete", eventParams);

						ShareController.getImpl().shareRecording(delegate, linkToShare);
						delegate.shareCompletedSuccess();
					} else {
						Cortex.trackEvent("RecShare_Loading_Failed");
						MainController.getImpl().showMessage("Error generating share", MainController.getImpl().getRootActivity());
						delegate.shareCompletedFailed();
					}
				} catch (Exception e) {
					Cortex.LogError(e, "Exception parsing server response:%s,Server response:%s", e.getMessage(), sRes);
					Cortex.trackEvent("RecShare_Loading_Failed");
					MainController.getImpl().showMessage("Error generating share", MainController.getImpl().getRootActivity());
					delegate.shareCompletedFailed();

				}
			}

			@Override
			public void failure(RetrofitError error) 
			{
				// once the timeout has reported the failure, a late answer reports nothing more
				if (shareTimeoutScheduled != null && !shareTimeoutScheduled.cancel(true)) {
					return;
				}
				
				Cortex.trackEvent("RecShare_Loading_Error");
				Cortex.LogError(null, "Error:response:%s\nRes2:%s", error.getResponse(),error.getLocalizedMessage());
				delegate.shareCompletedFailed();

			}
		});
		
		// The timer starts only after the request has been handed to Retrofit, and it counts from
		// that point.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		
		
		shareTimeoutScheduled = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				Cortex.LogInfo("Server connection timeout");	
				Cortex.trackEvent("uploadRec Server timeout");
				// The timer runs on the scheduler thread, so the delegate is called on the UI
				// thread.
				delegate.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						delegate.shareCompletedFailed();
					}
				});
			}
        }, 120, TimeUnit.SECONDS);
		scheduler.shutdown(); // takes no more tasks, so its thread ends once the timeout falls due
		} 
		catch (Exception e) {
			// Cancels the timer, if set, so it does not report a second failure after this one.
			if (shareTimeoutScheduled != null) {
				shareTimeoutScheduled.cancel(true);
			}
			e.printStackTrace();
			Cortex.LogError(e, "Exception on uploadRec:"+e.getLocalizedMessage());
			delegate.shareCompletedFailed();
		}
		
		// Reached as soon as the request is issued; the result arrives later through the callback
		// or the timer.
		Cortex.LogDebug("Share instace compeleted");
	}
}
