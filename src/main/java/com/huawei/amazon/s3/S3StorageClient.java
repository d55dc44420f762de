/*
 * Implements the home-storage operations against an S3-style bucket, where every object key sits
 * under the family id held in the shared cloudConfig and each picture or video has a thumbnail key
 * under "thumbnailDir" ending in "_thumb". Most public methods wrap a private Internal method in a
 * callback. If the error message names one of three credential errors, that callback refreshes
 * cloudConfig and reruns the Internal method once with the caller's own callback. The Internal
 * methods check their input, build the full key and call the ListObject, GetObject, PutObject,
 * CopyObject and DeleteObject helpers. Name lookups, existence checks and folder walks use the
 * blocking list call. Rename and move are a copy followed by a delete, and a name without "." is
 * treated as a folder.
 */
package com.huawei.amazon.s3;

import android.os.Looper;

import com.huawei.amazon.s3.function.CopyObject;
import com.huawei.amazon.s3.function.DeleteObject;
import com.huawei.amazon.s3.function.GetObject;
import com.huawei.amazon.s3.function.ListObject;
import com.huawei.amazon.s3.function.MultipartUpload;
import com.huawei.amazon.s3.function.PutObject;
import com.huawei.amazon.s3.util.FileUtil;
import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StorageUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.IHomeStorageService;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListRequest;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.S3StorageModel;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.StorageResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client. All its operations read and replace the one cloudConfig field, so a refresh
 * made by any call is seen by every later call.
 */
public final class S3StorageClient implements IHomeStorageService {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static S3StorageClient instance;

	/**
	 * Replaced as a whole, never edited in place. The constructor's loader, listObject's pre-check
	 * and every retry path assign a new instance here.
	 */
	CloudConfig cloudConfig = new CloudConfig();

	static final String logTag = S3StorageClient.class.getName();

	private S3StorageClient() {
		// The saved cloud info is loaded (fetched only when none is saved), on the main thread on a
		// worker thread. Until that finishes, cloudConfig is the default instance and calls can see
		// it. Off the main thread it is loaded before the constructor returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ThreadUtils.execute(new Runnable() {
				@Override
				public void run() {
					cloudConfig = StorageUtil.getInstance().initCloudInfo("CLOUD_FAMILY");
				}
			});
		} else {
			cloudConfig = StorageUtil.getInstance().initCloudInfo("CLOUD_FAMILY");
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create just one instance. On the main
	 * thread the returned client may still hold the default config, because loading runs on a
	 * worker.
	 */
	public synchronized static S3StorageClient getInstance() {
		if (instance == null) {
			instance = new S3StorageClient();
		}
		return instance;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void listObject(final ListRequest request, final Callback<ListResponse> callback) {
		// Only listObject refreshes an invalid config before the first attempt. In the other
		// operations the Internal check fails with "-5", which matches none of the credential
		// errors, so it goes straight to the caller with no refresh.
		if (!HttpUtils.checkCloudInfo(cloudConfig)) {
			cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
		}

		listObjectInternal(request, new Callback<ListResponse>() {
			@Override
			public void handle(ListResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				// on credential errors refresh the cloud info once and retry
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					// The refreshed config replaces the shared field, so later calls by any caller
					// use it too.
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						// The retry is given the caller's callback directly, so a second
						// credential failure reaches the caller without another refresh.
						listObjectInternal(request, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void listObjectInternal(ListRequest request, Callback<ListResponse> callback) {
		// "-5" is the code this class reports for rejected input or an unusable config, both here
		// and in the other Internal methods.
		if ((request == null) || (request.getFilePath() == null) || !HttpUtils.checkCloudInfo(cloudConfig)) {
			callback.exception(new ActionException("-5"));
			return;
		}

		Map<String, String> parameters = new HashMap<String, String>();

		// Keys are family id plus path. With family "f1", both "docs" and "/docs" become
		// "f1/docs"; the leading-separator case avoids a doubled separator.
		String prefix = cloudConfig.getFamilyId() + File.separator + request.getFilePath();
		if (request.getFilePath().startsWith(File.separator)) {
			prefix = cloudConfig.getFamilyId() + request.getFilePath();
		}

		parameters.put("prefix", prefix);
		parameters.put("delimiter", request.getDelimiter());

		// A limit of 0 means no limit was given, so the page size defaults to 20 keys.
		int maxKeys = 20;
		if (request.getLimit() != 0) {
			maxKeys = request.getLimit();
		}

		parameters.put("max-keys", String.valueOf(maxKeys));

		// The marker gets the same family prefix as the path, so paging resumes after a full
		// bucket key.
		if (request.getMarker() != null) {
			String marker = cloudConfig.getFamilyId() + File.separator + request.getMarker();
			if (request.getMarker().startsWith(File.separator)) {
				marker = cloudConfig.getFamilyId() + request.getMarker();
			}
			// The regex deletes every whitespace character, so a marker of "f1/my file" is sent as
			// "f1/myfile".
			parameters.put("marker", marker.replaceAll("\\s*", ""));
		}

		// This is the callback form of the list call; the helpers further down use the blocking
		// form that returns a ListResponse.
		ListObject.listS3Object(cloudConfig, parameters, callback);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void getObject(final ObjectStorage object, final Callback<StorageResponse> callback) {
		getObjectInternal(object, new Callback<StorageResponse>() {
			@Override
			public void handle(StorageResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						getObjectInternal(object, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void getObjectInternal(ObjectStorage object, Callback<StorageResponse> callback) {
		// A download needs both the remote path and a local destination; either being empty ends
		// with "-5".
		if ((object == null) || (StringUtils.isEmpty(object.getFilePath())) || (StringUtils.isEmpty(object.getLocalPath()))
				|| (!HttpUtils.checkCloudInfo(cloudConfig))) {
			callback.exception(new ActionException("-5"));
			return;
		}

		String path = object.getFilePath();
		String cloudPath = cloudConfig.getFamilyId() + File.separator + path;
		if (path.startsWith(File.separator)) {
			cloudPath = cloudConfig.getFamilyId() + path;
		}

		// Uses the same prefixing rule as listObjectInternal, so "/a.txt" and "a.txt" reach the
		// same key.
		GetObject.getS3Object(cloudConfig, cloudPath, object.getLocalPath(), callback);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void deleteObject(final List<ObjectStorage> objects, final Callback<StorageResponse> callback) {
		deleteObjectsInternal(objects, new Callback<StorageResponse>() {
			@Override
			public void handle(final StorageResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						deleteObjectsInternal(objects, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	/**
	 * Deletes a batch as one result. Every path is checked before anything is deleted, then the
	 * entries are deleted in order and the batch stops at the first failure. Entries deleted
	 * before that stay deleted, and failure is reported through handle with success false, not
	 * through exception.
	 */
	private void deleteObjectsInternal(List<ObjectStorage> objects, Callback<StorageResponse> callback) {
		if (objects == null || !HttpUtils.checkCloudInfo(cloudConfig)) {
			callback.exception(new ActionException("-5"));
			return;
		}

		// An empty path anywhere in the list rejects the whole batch with "-5" before any delete
		// is sent.
		for (ObjectStorage objectStorage : objects) {
			if (StringUtils.isEmpty(objectStorage.getFilePath())) {
				callback.exception(new ActionException("-5"));
				return;
			}
		}

		boolean ret = true;
		for (ObjectStorage obj : objects) {
			// A null callback makes deleteDirectory and deleteFile report only through their
			// return value, so the caller gets one combined response.
			boolean deleteRet = deleteDirectory(obj.getFilePath(), null);
			if (!deleteRet) {
				ret = false;
				break;
			}
		}
		// Success stays false unless every entry returned true.
		StorageResponse res = new StorageResponse();
		res.setSucess(false);

		if (ret) {
			res.setSucess(true);
		}
		callback.handle(res);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void uploadObject(final S3StorageModel model, final Callback<UploadResult> callback) {
		uploadObjectInternal(model, new Callback<UploadResult>() {
			@Override
			public void handle(UploadResult result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						uploadObjectInternal(model, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void uploadObjectInternal(final S3StorageModel model, final Callback<UploadResult> callback) {
		// This sets a process-wide system property, so HTTP keep-alive is turned off for every
		// later standard URL connection in the app, not only uploads.
		System.setProperty("http.keepAlive", "false");
		// A type is required because its name is sent with the object and it decides the folder
		// and thumbnail paths; the local path may be empty.
		if ((model == null) || (StringUtils.isEmpty(model.getCloudPath())) || (StringUtils.isEmpty(model.getName()))
				|| (model.getType() == null) || (!HttpUtils.checkCloudInfo(cloudConfig))) {
			callback.exception(new ActionException("-5"));
			return;
		}

		String path = model.getCloudPath();
		String cloudPath = cloudConfig.getFamilyId() + File.separator + path;
		if (path.startsWith(File.separator)) {
			cloudPath = cloudConfig.getFamilyId() + path;
		}

		// If the exact key is already listed, a numbered variant is used instead; for example
		// "f1/pics/a.jpg" becomes "f1/pics/a(1).jpg".
		cloudPath = getAvailableName(cloudPath);

		// With no local file, or for a directory, an empty object is written as a placeholder at
		// the key. It is rejected with "201" if that key is already listed.
		if ((StringUtils.isEmpty(model.getLocalPath())) || (model.getType() == StorageObject.StorageObjectType.DIRECTORY)) {
			if (objectExists(cloudPath)) {
				callback.exception(new ActionException("201"));
				return;
			}

			// A zero-length body; the type's enum name is passed along with it.
			PutObject.putS3Object(cloudConfig, new byte[0], cloudPath, model.getType().name(), null, callback);
			return;
		}

		// A local path that names no existing file is rejected with "-5" before any request is
		// sent.
		File uploadFile = new File(model.getLocalPath());
		if (!uploadFile.exists()) {
			callback.exception(new ActionException("-5"));
			return;
		}

		final String finalCloudPath = cloudPath;
		// The thumbnail key swaps the family id for "thumbnailDir" and adds "_thumb". For example,
		// "f1/pics/a.jpg" becomes "thumbnailDir/pics/a.jpg_thumb". This is the same key that
		// getFileThumbnail and deleteFile derive.
		final String thumbnailCloudPath = finalCloudPath.replace(cloudConfig.getFamilyId(),
				"thumbnailDir") + "_thumb";

		// files up to 5 MB are uploaded in one request, larger ones in parts
		if (uploadFile.length() <= MultipartUpload.MAX_SIZE) {
			// The limit is inclusive. In both branches the whole file is read into memory first.
			PutObject.putS3Object(cloudConfig, FileUtil.readData(uploadFile), finalCloudPath, model.getType().name(),
					null, new Callback() {
						@Override
						public void handle(Object result) {
							UploadResult ret = (UploadResult) result;
							// The caller is given every result, including progress ones, before
							// any thumbnail work starts.
							callback.handle(ret);
							// The thumbnail upload starts only on a successful result at percent
							// 1, and only for PICTURE or VIDEO. Its outcome never reaches the
							// caller.
							if (ret.isSuccess() && ret.getPercent() == 1) {
								if (model.getType() == StorageObject.StorageObjectType.PICTURE
										|| model.getType() == StorageObject.StorageObjectType.VIDEO) {
									PutObject.putThumbnail(cloudConfig, thumbnailCloudPath, model.getLocalPath(),
											model.getType(), new Callback<UploadResult>() {
										@Override
										public void handle(UploadResult result) {
											Logger.info(logTag, model.getLocalPath() + " putThumbnail: " + result.isSuccess());
										}

										@Override
										public void exception(ActionException exception) {
											Logger.info(logTag, model.getLocalPath() + " putThumbnail: " + exception.getErrorMessage());
										}
									});
								}
							}
						}

						@Override
						public void exception(ActionException exception) {
							callback.exception(exception);
						}
					});
		} else {
			// Takes the same path as the single-request branch, but through the multipart helper;
			// this helper receives no type name.
			MultipartUpload.putS3Object(cloudConfig, FileUtil.readData(uploadFile), finalCloudPath, new Callback() {
				@Override
				public void handle(Object result) {
					UploadResult ret = (UploadResult) result;
					callback.handle(ret);
					if (ret.isSuccess() && ret.getPercent() == 1) {
						if (model.getType() == StorageObject.StorageObjectType.PICTURE
								|| model.getType() == StorageObject.StorageObjectType.VIDEO) {
							// As in the single-request branch, the thumbnail result is only logged.
							PutObject.putThumbnail(cloudConfig, thumbnailCloudPath, model.getLocalPath(), model.getType(),
									new Callback<UploadResult>() {
								@Override
								public void handle(UploadResult result) {
									Logger.info(logTag, model.getLocalPath() + " putThumbnail: " + result.isSuccess());
								}

								@Override
								public void exception(ActionException exception) {
									Logger.info(logTag, model.getLocalPath() + " putThumbnail: " + exception.getErrorMessage());
								}
							});
						}
					}
				}

				@Override
				public void exception(ActionException exception) {
					callback.exception(exception);
				}
			});
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void renameObject(final String oldName, final String newName, final Callback<StorageResponse> callback) {
		renameObjectInternal(oldName, newName, new Callback<StorageResponse>() {
			@Override
			public void handle(StorageResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						renameObjectInternal(oldName, newName, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void renameObjectInternal(String oldName, String newName, Callback<StorageResponse> callback) {
		// Names are relative to the family folder; an empty name, or a config that fails the
		// check, ends with "-5".
		if ((StringUtils.isEmpty(oldName)) || (StringUtils.isEmpty(newName)) || (!HttpUtils.checkCloudInfo(cloudConfig))) {
			callback.exception(new ActionException("-5"));
			return;
		}

		String path = newName;
		String rightObjectName = cloudConfig.getFamilyId() + File.separator + path;

		// "201" is reported when the destination key already exists, so a rename never copies over
		// an existing object.
		if (objectExists(rightObjectName)) {
			callback.exception(new ActionException("201"));
			return;
		}

		// A name without "." is treated as a folder. Every key under the prefix is listed with no
		// delimiter, so nested keys at all depths come back, and each one is moved.
		if (!oldName.contains(".")) {
			Map<String, String> parameters = new HashMap<String, String>();

			String prefix = cloudConfig.getFamilyId() + File.separator + oldName;
			if (oldName.startsWith(File.separator)) {
				prefix = cloudConfig.getFamilyId() + oldName;
			}

			parameters.put("prefix", prefix);

			// If this blocking listing returns no list, the name is moved as a single object.
			ListResponse response = ListObject.listS3Object(cloudConfig, parameters);

			List<S3StorageModel> objects = response.getStorageObjectList();

			if (objects == null) {
				moveS3Object(oldName, path, callback);
				return;
			}

			// Keeps the folder key and keys below it, but skips siblings that merely share its
			// text. With prefix "f1/docs", "f1/docs/a.txt" is kept and "f1/docs2/b.txt" is
			// skipped.
			for (S3StorageModel s3StorageModel : objects) {
				if (!s3StorageModel.getCloudPath().equals(prefix) && !s3StorageModel.getCloudPath().startsWith(
						prefix.endsWith(File.separator) ? prefix : prefix + File.separator)) {
					continue;
				}
				// Children are moved with a callback that only logs. The caller's callback is used
				// only for a listed key exactly equal to the prefix, so the caller hears nothing
				// if no such key is listed.
				if (!s3StorageModel.getCloudPath().equals(prefix)) {
					final String objectName = s3StorageModel.getCloudPath().replace(
							cloudConfig.getFamilyId() + File.separator, "");

					// The new key replaces the oldName text in the listed key and then drops the
					// family prefix. With oldName "docs" and newName "notes", "f1/docs/a.txt"
					// becomes "notes/a.txt".
					moveS3Object(
							objectName,
							s3StorageModel
									.getCloudPath()
									.replace(oldName, path)
									.replace(cloudConfig.getFamilyId() + File.separator,
											""), new Callback() {
								@Override
								public void handle(Object result) {
									StorageResponse res = (StorageResponse) result;
									Logger.info(logTag, "rename " + objectName + " " + res.isSucess());
								}

								@Override
								public void exception(ActionException exception) {
									Logger.info(logTag, "rename " + objectName + " " + exception.getErrorMessage());
								}
							});
				} else {
					// The folder's own key, which carries the caller's callback.
					moveS3Object(
							s3StorageModel.getCloudPath().replace(
									cloudConfig.getFamilyId() + File.separator, ""),
							s3StorageModel
									.getCloudPath()
									.replace(oldName, path)
									.replace(cloudConfig.getFamilyId() + File.separator,
											""), callback);
				}
			}
		} else {
			moveS3Object(oldName, path, callback);
		}
	}

	private void moveS3Object(String oldName, String newName, final Callback<StorageResponse> callback) {
		// Leading separators are stripped so that "/a.txt" and "a.txt" build the same
		// "family/a.txt" key below.
		while (oldName.startsWith(File.separator)) {
			oldName = oldName.substring(1);
		}
		while (newName.startsWith(File.separator)) {
			newName = newName.substring(1);
		}

		final String objectName = oldName;

		// The source is deleted only after the copy reports success. A failed copy is handed to
		// the caller as it is, and the source is kept.
		CopyObject.copyS3Object(cloudConfig, cloudConfig.getFamilyId() + File.separator + oldName,
				cloudConfig.getFamilyId() + File.separator + newName,
				new Callback<StorageResponse>() {
					@Override
					public void handle(StorageResponse result) {
						if (result.isSucess()) {
							// The caller's callback goes to the delete helper, so the caller's
							// final result comes from the delete, not from the copy.
							DeleteObject.deleteBucketObject(
									cloudConfig.getFamilyId() + File.separator + objectName,
									cloudConfig, callback);
						} else {
							callback.handle(result);
						}
					}

					@Override
					public void exception(ActionException exception) {
						callback.exception(exception);
					}
				});

		// This thumbnail move starts without waiting for the main copy and runs whatever that
		// copy's outcome. Its result and the old thumbnail's delete are only logged.
		CopyObject.copyS3Object(
				cloudConfig,
				"thumbnailDir" + File.separator + oldName + "_thumb",
				"thumbnailDir" + File.separator + newName + "_thumb",
				new Callback<StorageResponse>() {
					@Override
					public void handle(StorageResponse result) {
						if (result.isSucess()) {
							final List<String> thumbnailNames = new ArrayList<String>();
							thumbnailNames.add("thumbnailDir" + File.separator + objectName + "_thumb");
							DeleteObject.deleteBucketObject(thumbnailNames, cloudConfig, new Callback<StorageResponse>() {
								@Override
								public void handle(StorageResponse result) {
									Logger.info(logTag, "DeleteObject " + thumbnailNames.get(0) + " " + result.isSucess());
								}

								@Override
								public void exception(ActionException exception) {
									Logger.info(logTag, "DeleteObject " + thumbnailNames.get(0) + " :" + exception.getErrorMessage());
								}
							});
						}
					}

					@Override
					public void exception(ActionException exception) {
						Logger.info(logTag, "DeleteObject " + objectName + "_thumb :" + exception.getErrorMessage());
					}
				});
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void moveObject(String oldName, String newName, Callback<StorageResponse> callback) {
		// Finds a free name at the destination first, then drops the family prefix and hands it to
		// renameObject, which supplies the credential retry. With family "f1", newName "/b/a.txt"
		// becomes "b/a(1).txt" if "f1/b/a.txt" is taken.
		String path = cloudConfig.getFamilyId() + File.separator + newName;
		path = getAvailableName(newName.startsWith("/") ? cloudConfig.getFamilyId() + newName : path);
		path = path.replace(cloudConfig.getFamilyId() + File.separator, "");
		renameObject(oldName, path, callback);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void deleteObject(final ObjectStorage object, final Callback<StorageResponse> callback) {
		deleteObjectInternal(object, new Callback<StorageResponse>() {
			@Override
			public void handle(StorageResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						deleteObjectInternal(object, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void deleteObjectInternal(ObjectStorage object, Callback<StorageResponse> callback) {
		if ((object == null) || (StringUtils.isEmpty(object.getFilePath()))
				|| (!HttpUtils.checkCloudInfo(cloudConfig))) {
			callback.exception(new ActionException("-5"));
			return;
		}

		// Every path goes through deleteDirectory, which handles a plain file as a folder with no
		// children.
		deleteDirectory(object.getFilePath(), callback);
	}

	private boolean deleteFile(String path, Callback<StorageResponse> callback) {
		// The callback is also passed to the delete helper, and this method then sends its own
		// success response on top of it.
		if (DeleteObject.deleteBucketObject(path, cloudConfig, callback)) {
			if (callback != null) {
				StorageResponse response = new StorageResponse();
				response.setSucess(true);
				callback.handle(response);
			}

			// A key that starts with a separator is not prefixed with the family id, so the
			// thumbnail key is built by prepending "thumbnailDir" instead of replacing the family
			// id.
			String thumbnailCloudPath = path.replace(cloudConfig.getFamilyId(), "thumbnailDir") + "_thumb";
			if (path.startsWith(File.separator)) {
				thumbnailCloudPath = "thumbnailDir" + path + "_thumb";
			}
			// The thumbnail delete's result is ignored; the return value reflects only the main
			// object.
			DeleteObject.deleteBucketObject(thumbnailCloudPath, cloudConfig, null);
			return true;
		}

		return false;
	}

	private boolean deleteDirectory(String path, Callback<StorageResponse> callback) {
		// Recursive delete. It lists one level under "family/path/", deletes the children depth
		// first, then deletes the path's own key. A file goes through here too: for "a.txt" the
		// listing of "f1/a.txt/" is empty, so only "f1/a.txt" is deleted.
		Map<String, String> parameters = new HashMap<String, String>();

		String prefix = cloudConfig.getFamilyId() + File.separator + path;
		// A trailing separator is added so that the listing covers only keys inside the folder,
		// not siblings with a longer name.
		if (!path.endsWith("/")) {
			prefix = cloudConfig.getFamilyId() + File.separator + path + File.separator;
		}

		parameters.put("prefix", prefix);
		// The delimiter limits the listing to a single level; deeper levels are reached through
		// the recursion below.
		parameters.put("delimiter", "/");

		ListResponse response = ListObject.listS3Object(cloudConfig, parameters);
		List<S3StorageModel> models = null;
		if (response.isSucess()) {
			models = response.getStorageObjectList();
		}

		// A failed or missing listing is reported as "-4", and nothing is deleted.
		if (models == null) {
			if (callback != null) {
				callback.exception(new ActionException("-4"));
			}
			return false;
		}

		boolean ret = true;

		if (!models.isEmpty()) {
			for (S3StorageModel object : models) {
				// The listed folder key itself, such as "f1/docs/", is skipped here; the folder is
				// deleted last, after its contents.
				if (object.getCloudPath().equals(prefix)) {
					continue;
				}

				// A "." in the key marks a file. Any other key is treated as a subfolder and
				// deleted by recursion.
				if (object.getCloudPath().contains(".")) {
					if (!deleteFile(object.getCloudPath(), callback)) {
						ret = false;
						break;
					}
				} else {
					String folderName = object.getCloudPath();
					// The family prefix is removed because the recursive call adds it again. For
					// example, "f1/docs/sub/" becomes "docs/sub/" and keeps its trailing
					// separator.
					if (!deleteDirectory(folderName
							.replace(cloudConfig.getFamilyId() + File.separator, ""), callback)) {
						ret = false;
						break;
					}
				}
			}

			if (ret) {
				// The folder key is deleted without its trailing separator unless path already
				// ended with one. A non-null callback can receive several handle calls along the
				// way: one per deleted file, per nested folder and for this final step.
				if (deleteFile(cloudConfig.getFamilyId() + File.separator + path, callback)) {
					if (callback != null) {
						StorageResponse folderResult = new StorageResponse();
						folderResult.setSucess(true);
						callback.handle(folderResult);
					}
					return true;
				} else {
					if (callback != null) {
						StorageResponse folderResult = new StorageResponse();
						folderResult.setSucess(false);
						callback.handle(folderResult);
					}
					return false;
				}
			} else {
				if (callback != null) {
					StorageResponse folderResult = new StorageResponse();
					folderResult.setSucess(false);
					callback.handle(folderResult);
				}
				return false;
			}
		} else {
			// An empty listing means there are no children, so only the path's own key is deleted.
			if (deleteFile(cloudConfig.getFamilyId() + File.separator + path, callback)) {
				if (callback != null) {
					StorageResponse folderResult = new StorageResponse();
					folderResult.setSucess(true);
					callback.handle(folderResult);
				}
				return true;
			} else {
				if (callback != null) {
					callback.exception(new ActionException("undefind error"));
				}
				return false;
			}
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void copyObject(final String source, final String target, final Callback<StorageResponse> callback) {
		copyObjectInternal(source, target, new Callback<StorageResponse>() {
			@Override
			public void handle(StorageResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						copyObjectInternal(source, target, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void copyObjectInternal(final String source, final String target, final Callback<StorageResponse> callback) {
		if ((StringUtils.isEmpty(source)) || (StringUtils.isEmpty(target)) || (!HttpUtils.checkCloudInfo(cloudConfig))) {
			callback.exception(new ActionException("-5"));
			return;
		}

		String path = cloudConfig.getFamilyId() + File.separator + target;
		// The copy goes to a free name. If "f1/docs" is taken, the target becomes "docs(1)" once
		// the family prefix is dropped.
		String rightObjectName = getAvailableName(path);
		rightObjectName = rightObjectName.replace(cloudConfig.getFamilyId() + File.separator, "");

		// Same folder rule as rename: without ".", the folder key is copied first. Then every
		// listed key inside the folder and not ending in source is copied under the new name, with
		// those results only logged.
		if (!source.contains(".")) {
			// Only this copy of the folder key reports to the caller. If the listing below returns
			// no list, nothing else is copied.
			copyFile(source, rightObjectName, callback);
			Map<String, String> parameters = new HashMap<String, String>();

			String prefix = cloudConfig.getFamilyId() + File.separator + source;
			if (source.startsWith(File.separator)) {
				prefix = cloudConfig.getFamilyId() + source;
			}

			parameters.put("prefix", prefix);

			ListResponse response = ListObject.listS3Object(cloudConfig, parameters);

			List<S3StorageModel> models = response.getStorageObjectList();

			if (models == null) {
				return;
			}

			for (S3StorageModel s3StorageModel : models) {
				// The endsWith test drops keys ending in the source text, such as the folder key
				// itself. The startsWith test keeps only keys under the folder.
				if (!s3StorageModel.getCloudPath().endsWith(source) && s3StorageModel.getCloudPath().startsWith(
						prefix.endsWith(File.separator) ? prefix : prefix + File.separator)) {
					final String sourceName = s3StorageModel.getCloudPath().replace(
							cloudConfig.getFamilyId() + File.separator, "");

					// With source "docs" and target "docs(1)", "f1/docs/a.txt" is copied to
					// "docs(1)/a.txt".
					copyFile(
							sourceName,
							s3StorageModel
									.getCloudPath()
									.replace(source, rightObjectName)
									.replace(cloudConfig.getFamilyId() + File.separator,
											""), new Callback() {
								@Override
								public void handle(Object result) {
									StorageResponse res = (StorageResponse) result;
									Logger.info(logTag, "copy " + sourceName + " " + res.isSucess());
								}

								@Override
								public void exception(ActionException exception) {
									Logger.info(logTag, "copy " + sourceName + " " + exception.getErrorMessage());
								}
							});
				}
			}
		} else {
			copyFile(source, rightObjectName, callback);
		}
	}

	private void copyFile(String source, String target, final Callback<StorageResponse> callback) {
		while (source.startsWith(File.separator)) {
			source = source.substring(1);
		}
		while (target.startsWith(File.separator)) {
			target = target.substring(1);
		}

		// The caller gets a new response that carries only the success flag of the main copy.
		CopyObject.copyS3Object(cloudConfig, cloudConfig.getFamilyId() + File.separator + source,
				cloudConfig.getFamilyId() + File.separator + target,
				new Callback<StorageResponse>() {
					@Override
					public void handle(StorageResponse result) {
						StorageResponse response = new StorageResponse();
						response.setSucess(result.isSucess());
						callback.handle(response);
					}

					@Override
					public void exception(ActionException exception) {
						callback.exception(exception);
					}
				});

		final String sourceName = source;
		// The thumbnail copy is started without waiting for the main copy, and its outcome is only
		// logged.
		CopyObject.copyS3Object(cloudConfig, "thumbnailDir"
						+ File.separator + source + "_thumb",
				"thumbnailDir" + File.separator + target + "_thumb",
				new Callback<StorageResponse>() {
					@Override
					public void handle(StorageResponse result) {
						Logger.info(logTag, "copyS3Object " + sourceName + "_thumb " + result.isSucess());
					}

					@Override
					public void exception(ActionException exception) {
						Logger.error(logTag, "copyS3Object " + sourceName + "_thumb " + exception.getErrorMessage());
					}
				});
	}

	@Override
	public void getFileIcon(final ObjectStorage object, final Callback<StorageResponse> callback) {
		getFileThumbnail(object, new Callback<StorageResponse>() {
			@Override
			public void handle(StorageResponse result) {
				callback.handle(result);
			}

			@Override
			public void exception(ActionException exception) {
				if ((exception.getErrorMessage().contains("ErrorAccessDenied"))
						|| (exception.getErrorMessage().contains("ErrorExpiredToken"))
						|| (exception.getErrorMessage().contains("ErrorInvalidAccessKeyId"))) {
					cloudConfig = StorageUtil.getInstance().refreshCloudInfo("CLOUD_FAMILY");
					if (HttpUtils.checkCloudInfo(cloudConfig)) {
						getFileThumbnail(object, callback);
					} else {
						callback.exception(exception);
					}
				} else {
					callback.exception(exception);
				}
			}
		});
	}

	private void getFileThumbnail(final ObjectStorage object, final Callback<StorageResponse> callback) {
		if ((object == null) || (StringUtils.isEmpty(object.getFilePath())) || (StringUtils.isEmpty(object.getLocalPath()))
				|| (!HttpUtils.checkCloudInfo(cloudConfig))) {
			callback.exception(new ActionException("-5"));
			return;
		}

		String objectPath = object.getFilePath();
		// File paths here are relative to the family folder. "pics/a.jpg" maps to
		// "thumbnailDir/pics/a.jpg_thumb", the key the upload stores.
		String thumbnailPath = "thumbnailDir" + File.separator + objectPath + "_thumb";
		if (objectPath.startsWith(File.separator)) {
			thumbnailPath = "thumbnailDir" + objectPath + "_thumb";
		}

		GetObject.getS3ObjectData(cloudConfig, thumbnailPath, object.getLocalPath(), callback);
	}

	/**
	 * Returns the given cloud path, or a numbered variant of it if that path is already taken.
	 */
	private String getAvailableName(String name) {
		JSONObject struct = splitFileName(name);
		String fatherFolder = JsonUtil.getParameter(struct, "fatherFolder");
		String fileName = JsonUtil.getParameter(struct, "fileName");
		String type = JsonUtil.getParameter(struct, "type");

		Map<String, String> parameters = new HashMap<String, String>();
		// A trailing "(n)" group is removed so the listing also covers numbered variants.
		// "f1/b/a(2).txt" is listed under the prefix "f1/b/a".
		int leftBracket = fileName.lastIndexOf("(");
		int rightBracket = fileName.lastIndexOf(")");
		if ((rightBracket >= 0) && (leftBracket >= 0) && (leftBracket < rightBracket)) {
			fileName = fileName.substring(0, leftBracket);
		}

		// This prefix covers the base name and every numbered variant in the same folder, which
		// buildUniqueName then checks against.
		parameters.put("prefix", fatherFolder + fileName);

		ListResponse response = ListObject.listS3Object(cloudConfig, parameters);

		List<S3StorageModel> models = response.getStorageObjectList();

		List<String> alreadyUsedName = new ArrayList<String>();
		boolean isRepeat = false;
		// When the listing returns no list, the name is used unchanged.
		if (models == null) {
			return name;
		} else {
			for (S3StorageModel s3StorageModel : models) {
				alreadyUsedName.add(s3StorageModel.getCloudPath());
				// Only an exact key match causes renaming. Keys that merely start with the prefix
				// are collected as names already taken.
				if (s3StorageModel.getCloudPath().equals(name)) {
					isRepeat = true;
				}
			}

			if (isRepeat) {
				name = buildUniqueName(fileName, alreadyUsedName, fatherFolder,
						type);
			}
		}

		return name;
	}

	private boolean objectExists(String objectName) {
		Map<String, String> parameters = new HashMap<String, String>();

		// Listing by prefix may return longer keys, so only an exact match counts as existing.
		String prefix = objectName;
		parameters.put("prefix", objectName);

		ListResponse response = ListObject.listS3Object(cloudConfig, parameters);

		List<S3StorageModel> models = response.getStorageObjectList();
		if (models != null) {
			for (S3StorageModel s3StorageModel : models) {
				if (s3StorageModel.getCloudPath().equals(prefix)) {
					return true;
				}
			}
		}

		return false;
	}

	private static JSONObject splitFileName(String name) {
		JSONObject struct = new JSONObject();
		// Splits a key into parent folder, base name and extension. With "f1/b/a.txt" the parts
		// are "f1/b/", "a" and ".txt".
		int positionOfLastSlash = name.lastIndexOf("/");
		int positionOfPoint = name.lastIndexOf(".");

		try {
			// A dot that comes before the last slash is not an extension. "f1/v1.2/readme" gives
			// base "readme" and an empty type.
			if (positionOfLastSlash > 0) {
				positionOfLastSlash += 1;
				String fileName = name.substring(positionOfLastSlash, positionOfPoint < positionOfLastSlash ? name.length()
						: positionOfPoint);

				// For a key ending in a slash, the base name is empty and the whole key becomes
				// the parent folder.
				struct.put("fatherFolder", name.substring(0, name.lastIndexOf(fileName)));
				struct.put("fileName", fileName);
				struct.put("type", name.substring(name.lastIndexOf(fileName) + fileName.length(), name.length()));
			} else {
				// Used when there is no slash after the first character.
				String fileName = name.substring(0,
						positionOfPoint == -1 ? name.length() : positionOfPoint);

				struct.put("fatherFolder", name.substring(0, name.lastIndexOf(fileName)));
				struct.put("fileName", fileName);
				struct.put("type", name.substring(name.lastIndexOf(fileName) + fileName.length(), name.length() - 1));
			}
		} catch (JSONException e) {
			Logger.error(logTag, "get file Struct jsonException");
		}

		return struct;
	}

	private static String buildUniqueName(String fileName, List<String> alreadyUsedName, String fatherPath, String fileType) {
		String ret = fatherPath + fileName + fileType;

		int leftBracket = fileName.lastIndexOf("(");
		int rightBracket = fileName.lastIndexOf(")");

		// With no bracket pair, "(1)", "(2)" and so on are appended until the full key is not
		// taken. For example, "a" becomes "a(1)" when "f1/b/a(1).txt" is free.
		if ((leftBracket == -1) || (rightBracket == -1) || (rightBracket <= leftBracket)) {
			for (int i = 1; i < Integer.MAX_VALUE; i++) {
				String candidate = fileName + "(" + i + ")";
				if (!alreadyUsedName.contains(fatherPath + candidate + fileType)) {
					ret = fatherPath + candidate + fileType;
					break;
				}
			}
		} else {
			// Takes the text inside the last bracket pair, such as "3" from "a(3)".
			String suffix = fileName.substring(leftBracket + 1, rightBracket);
			int i = suffix.length();
			boolean numberFlag = true;
			while (--i >= 0) {
				if (!Character.isDigit(suffix.charAt(i))) {
					numberFlag = false;
					break;
				}
			}

			// A numeric suffix is replaced, counting up from 1. "a(3)" is tried as "a(1)", then
			// "a(2)" and so on.
			if (numberFlag) {
				for (int j = 1; j < Integer.MAX_VALUE; j++) {
					String candidate = fileName.replace(suffix, "" + j);
					if (!alreadyUsedName.contains(fatherPath + candidate + fileType)) {
						ret = fatherPath + candidate + fileType;
						break;
					}
				}
			} else {
				// A non-numeric bracket is kept and a counter is appended. "a(x)" becomes
				// "a(x)(1)".
				for (int j = 1; j < Integer.MAX_VALUE; j++) {
					String candidate = fileName + "(" + j + ")";
					if (!alreadyUsedName.contains(fatherPath + candidate + fileType)) {
						ret = fatherPath + candidate + fileType;
						break;
					}
				}
			}
		}

		return ret;
	}
}
