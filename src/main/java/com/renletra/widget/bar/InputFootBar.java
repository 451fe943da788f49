/*
 * Drives a chat input bar made of a text field, a send button and a panel beneath them that shows
 * an emoji grid, a tool grid or a photo list. One mode field, changed through setMode, decides
 * which panel content is built and whether the soft keyboard or the panel is visible; the face and
 * tool buttons toggle between their own mode and the closed INIT mode. Tool items open a photo
 * picker or the camera, and the camera's target path is handed to the PhotoPath callback before
 * the capture activity starts. Typed text leaves through OnClickSend, and long-pressing an emoji
 * runs a timed preview driven by a static flag.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.bean.EmoBean;
import com.renletra.core.MainApp;
import com.renletra.mgr.FaceCopyMgr;
import com.renletra.mgr.MsgCopyMgr;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCScreenInfo;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;
import com.renletra.widget.CCEditText;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.EmotionView;
import com.renletra.widget.GridPagerItem;
import com.renletra.widget.GridPagerOnClickListener;
import com.renletra.widget.GridPagerOnLongClickListener;
import com.renletra.widget.PhotoChannelMenu;

import java.io.File;
import java.util.ArrayList;

public class InputFootBar {
	/**
	 * Static, so one flag is shared by every bar instance and by every preview thread they start;
	 * while it is false, each running preview thread stops on its next tick.
	 */
	private static boolean m_isGifRun;
	private Activity m_act = null;
	private CCResizeLayout m_parent = null;
	private RelativeLayout m_inputBar = null;
	private boolean m_isFace = false;
	private ImageButton m_face = null;
	private boolean m_isTool = false;
	private ImageButton m_tool = null;
	private CCEditText m_msgEdit = null;
	private LinearLayout m_function = null;
	private FaceGridPager m_facePager = null;
	private ChatToolGridPage m_toolPager = null;
	private TextView m_sendBtn = null;
	private PhotoListPage m_photoPager = null;
	private OnClickSend mOnClickSend;
	private PhotoChannelMenu.PhotoPath mOnSetPhotoPath;
	private RelativeLayout m_rlFacePreview = null;
	private TextView m_tvFaceSign = null;
	private EmotionView m_sdkGifView = null;
	public static final int FUNCTION_MODE_INIT = -1;
	public static final int FUNCTION_MODE_CHAT = 0;
	public static final int FUNCTION_MODE_FACE = 1;
	public static final int FUNCTION_MODE_TOOL = 2;
	public static final int FUNCTION_MODE_PHOTO = 3;
	public static final String FOLDER_IMAGE_CACHE = "cache";
	/**
	 * Panel height in dp, converted to pixels on each use; it is public and not final, so a change
	 * made elsewhere affects the next panel that opens.
	 */
	public static int FUNCTION_HEIGHT_DP = 180;
	/**
	 * Current panel state, one of the FUNCTION_MODE_* values; setMode writes it before acting, so
	 * it already holds the target mode even when a call only hides the keyboard.
	 */
	private int m_curMode = FUNCTION_MODE_INIT;
	private int m_lastMode = FUNCTION_MODE_INIT;

	/**
	 * Request code passed to startActivityForResult for the camera capture, so the host activity
	 * can recognise the result.
	 */
	public static final int GET_IMAGE_VIA_CAMERA = 1;

	/**
	 * Tool entries handed to the tool pager; showToolItems rebuilds this list from the show flags.
	 */
	private ArrayList<GridPagerItem> m_currentItems = null;
	private ToolItem m_selectPhoto;
	private ToolItem m_takePhoto;
	private ToolItem m_at;
	private MsgCopyMgr m_copyMgr;

	public interface OnClickSend {
		void onClick(String msg);
	}

	/**
	 * Looks up every view by id in the activity's window, so the activity's layout must contain
	 * them all. The order is needed: the copy manager must exist before the emoji grid inserts
	 * faces, and the tool items must be built before showToolItems, whose null guard would
	 * otherwise skip the list.
	 */
	public InputFootBar(Activity act, CCResizeLayout parent,
			OnClickSend onClickSend, PhotoChannelMenu.PhotoPath setPhotoPath) {
		m_act = act;
		m_parent = parent;
		m_inputBar = (RelativeLayout) m_act.findViewById(R.id.input_bar);
		m_face = (ImageButton) m_act.findViewById(R.id.face);
		m_tool = (ImageButton) m_act.findViewById(R.id.tool);
		m_msgEdit = (CCEditText) m_act.findViewById(R.id.edit_msg);
		m_function = (LinearLayout) m_act.findViewById(R.id.function);
		m_rlFacePreview = (RelativeLayout) m_act
				.findViewById(R.id.rl_face_preview);
		m_tvFaceSign = (TextView) m_act.findViewById(R.id.tv_face_sign);
		m_sdkGifView = (EmotionView) m_act.findViewById(R.id.gifview_image);
		m_sendBtn = (TextView) m_act.findViewById(R.id.send);

		m_copyMgr = new MsgCopyMgr(act);
		m_msgEdit.setChatFootBar(this);
		mOnClickSend = onClickSend;
		mOnSetPhotoPath = setPhotoPath;
		initToolItems();
		showToolItems(false, false);
		initListener();
	}

	/**
	 * Same setup as the other constructor, but the views are looked up under the given root, so
	 * the bar can live inside a view hierarchy that is not the activity's content.
	 */
	public InputFootBar(Activity act, View root, CCResizeLayout parent,
			OnClickSend onClickSend, PhotoChannelMenu.PhotoPath setPhotoPath) {
		m_act = act;
		m_parent = parent;
		m_inputBar = (RelativeLayout) root.findViewById(R.id.input_bar);
		m_face = (ImageButton) root.findViewById(R.id.face);
		m_tool = (ImageButton) root.findViewById(R.id.tool);
		m_msgEdit = (CCEditText) root.findViewById(R.id.edit_msg);
		m_function = (LinearLayout) root.findViewById(R.id.function);
		m_rlFacePreview = (RelativeLayout) root
				.findViewById(R.id.rl_face_preview);
		m_tvFaceSign = (TextView) root.findViewById(R.id.tv_face_sign);
		m_sdkGifView = (EmotionView) root.findViewById(R.id.gifview_image);
		m_sendBtn = (TextView) root.findViewById(R.id.send);

		m_copyMgr = new MsgCopyMgr(act);
		m_msgEdit.setChatFootBar(this);
		mOnClickSend = onClickSend;
		mOnSetPhotoPath = setPhotoPath;
		initToolItems();
		showToolItems(false, false);
		initListener();
	}

	/**
	 * One listener serves all four views and dispatches by identity; tapping the text field routes
	 * through setEditText so that an open panel closes before the keyboard appears.
	 */
	private void initListener() {
		View.OnClickListener o = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == m_face) {
					onClickFace();
				} else if (v == m_tool) {
					onClickTool();
				} else if (v == m_msgEdit) {
					setEditText();
				} else if (v == m_sendBtn) {
					onClickSend();
				}
			}
		};
		m_msgEdit.setOnClickListener(o);
		m_tool.setOnClickListener(o);
		m_face.setOnClickListener(o);
		m_sendBtn.setOnClickListener(o);
	}

	/**
	 * Passes the raw text, spans included as plain characters, to the callback, then clears the
	 * field. Whether a tap arrives at all depends on the clickable state set by refreshSendButton.
	 */
	protected void onClickSend() {
		String message = m_msgEdit.getText().toString();
		mOnClickSend.onClick(message);
		m_msgEdit.cleanText();
	}

	/**
	 * Public hook that re-evaluates whether the send button is enabled from the field's current
	 * content.
	 */
	public void editTextChange() {
		refreshSendButton();
	}

	private void onClickFace() {
		if (m_curMode == FUNCTION_MODE_FACE) {
			setMode(FUNCTION_MODE_INIT);
		} else {
			setMode(FUNCTION_MODE_FACE);
		}
	}

	private void onClickTool() {
		if (m_curMode == FUNCTION_MODE_TOOL) {
			setMode(FUNCTION_MODE_INIT);
		} else {
			setMode(FUNCTION_MODE_TOOL);
		}
	}

	/**
	 * Going through INIT first hides the keyboard and clears the field's focus, so the PHOTO call
	 * fails its focused-and-keyboard-shown check and builds the photo panel straight away instead
	 * of only hiding the keyboard.
	 */
	public void showPhotoPrepare() {
		setMode(FUNCTION_MODE_INIT);
		setMode(FUNCTION_MODE_PHOTO);
	}

	/**
	 * For FACE, TOOL and PHOTO, if the field is focused and the keyboard is up, this call only
	 * hides the keyboard and leaves the panel empty, with m_curMode already set; setCurrentMode
	 * later re-runs setMode with that stored mode, and once the keyboard is no longer reported
	 * shown the else branch builds the panel. The panel is cleared each time before its new page
	 * is added, so at most one page is attached.
	 */
	public void setMode(int mode) {
		m_lastMode = m_curMode;
		m_curMode = mode;
		switch (mode) {
		case FUNCTION_MODE_CHAT:
			showSoftInputMethod();
			hideFunctionView();
			break;
		case FUNCTION_MODE_FACE:
			if (m_msgEdit.isFocused() && m_parent.isSoftInputShow()) {
				hideInputMethod();
				CCLog.d("ChatFootBar hideInputMethod");
			} else {
				m_msgEdit.setHint("");
				hideInputMethod();
				changeFunctionViewLayoutParams(FUNCTION_HEIGHT_DP);
				m_function.removeAllViews();
				m_msgEdit.setFocusableInTouchMode(false);
				m_tool.setImageResource(R.drawable.sdk_chat_tool_expand_bg);
				m_face.setVisibility(View.VISIBLE);
				m_face.setImageResource(R.drawable.sdk_chat_face_bg);
				initFaceGridPager();
				m_function.addView(m_facePager.getView());
			}
			break;
		case FUNCTION_MODE_TOOL:
			if (m_msgEdit.isFocused() && m_parent.isSoftInputShow()) {
				hideInputMethod();
				CCLog.d("ChatFootBar hideInputMethod");
			} else {
				m_msgEdit.setHint("");
				m_tool.setImageResource(R.drawable.sdk_chat_tool_collapse_bg);
				m_face.setVisibility(View.VISIBLE);
				m_face.setImageResource(R.drawable.sdk_chat_face_bg);
				hideInputMethod();
				changeFunctionViewLayoutParams(FUNCTION_HEIGHT_DP);
				m_function.removeAllViews();
				m_msgEdit.setFocusableInTouchMode(false);
				initChatToolGridPage();
				m_function.addView(m_toolPager.getView());
			}
			break;
		case FUNCTION_MODE_PHOTO:
			if (m_msgEdit.isFocused() && m_parent.isSoftInputShow()) {
				hideInputMethod();
				CCLog.d("ChatFootBar hideInputMethod");
			} else {
				m_msgEdit.setHint("");
				changeFunctionViewLayoutParams(FUNCTION_HEIGHT_DP);
				m_function.removeAllViews();
				m_msgEdit.setFocusableInTouchMode(false);
				initPhotoListPage();
				m_function.addView(m_photoPager.getView());
				notifyDataSetChangedPhotoPrepare();
				// The send button is enabled by photo selection here rather than by text, so a
				// photo can be sent with an empty field.
				refreshSendButton(m_photoPager.getSelectedSize() > 0);
			}
			break;
		case FUNCTION_MODE_INIT:
			hideInputMethod();
			hideFunctionView();
			break;
		default:
			break;
		}
	}

	public void notifyDataSetChangedPhotoPrepare() {
		if (m_photoPager != null) {
			m_photoPager.notifyDataSetChanged();
		}
	}

	public static void setIsGifRun(boolean isrun) {
		m_isGifRun = isrun;
	}

	/**
	 * Example: with 180 dp and a density factor of 2, the panel becomes 360 px tall; passing 0
	 * collapses it.
	 */
	private void changeFunctionViewLayoutParams(int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_function
				.getLayoutParams();
		lp.height = CCScreenInfo.dipToPixel(height, this.m_act);
		m_function.setLayoutParams(lp);
	}

	/**
	 * Clearing focus first also makes later isFocused checks in setMode false.
	 */
	public void hideInputMethod() {
		m_msgEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) m_act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_msgEdit.getWindowToken(), 0);
	}

	public void showSoftInputMethod() {
		// The FACE, TOOL and PHOTO branches turn off touch focus, so it has to be turned back on
		// before focus can be requested.
		m_msgEdit.setFocusableInTouchMode(true);
		m_msgEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) m_act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(m_msgEdit, 2);
	}

	/**
	 * Collapses the panel to zero height and restores the default button icons; only TOOL and FACE
	 * are reset to INIT here, so a PHOTO or CHAT mode keeps its value.
	 */
	public void hideFunctionView() {
		if (m_curMode == FUNCTION_MODE_TOOL) {
			m_curMode = FUNCTION_MODE_INIT;
		}
		if (m_curMode == FUNCTION_MODE_FACE) {
			m_curMode = FUNCTION_MODE_INIT;
		}
		changeFunctionViewLayoutParams(0);
		m_msgEdit.setHint("");
		m_tool.setImageResource(R.drawable.sdk_chat_tool_expand_bg);
		m_face.setVisibility(View.VISIBLE);
		m_face.setImageResource(R.drawable.sdk_chat_face_bg);
		m_function.removeAllViews();
	}

	/**
	 * setMode(CHAT) also calls hideFunctionView, so the panel is collapsed before the keyboard is
	 * requested.
	 */
	private void setEditText() {
		hideFunctionView();
		setMode(FUNCTION_MODE_CHAT);
	}

	private void initFaceGridPager() {
		if (m_facePager == null) {
			m_facePager = new FaceGridPager(m_act);
			m_facePager.setOnClickListener(new GridPagerOnClickListener() {

				@Override
				public void onItemClick(GridPagerItem item) {
					FaceGridPager.FaceItem fitem = (FaceGridPager.FaceItem) item;
					int type = fitem.getType();
					switch (type) {
					case 0:
						int start = m_msgEdit.getSelectionStart();
						Editable content = m_msgEdit.getEditableText();
						m_facePager.getFaceSign(fitem);
						EmoBean eb = fitem.getEmoBean();
						FaceCopyMgr faceMgr = m_copyMgr.getFaceMgr();
						// Example: an emoji with id 5 and description smile gives a holder built
						// from "5" and "[smile]", and the span from it is inserted at the cursor;
						// a null span inserts nothing.
						SpannableString ss = faceMgr
								.getSpanStringByDisplayString(faceMgr.createFaceDataHolder(
										String.valueOf(eb.mId), "[" + eb.mDes + "]"));
						if (ss != null) {
							content.insert(start, ss);
						}
						break;
					case 1:
						m_msgEdit.onDelete();
						break;
					case 2:
						m_msgEdit.onSend(false);
						break;
					default:
						break;
					}
				}

			});
			m_facePager
					.setOnLongClickListener(new GridPagerOnLongClickListener() {

						@Override
						public void onLongClickListener(GridPagerItem item,
								int x, int y, boolean isVisibility) {
							FaceGridPager.FaceItem fitem = (FaceGridPager.FaceItem) item;
							int type = fitem.getType();
							if (type == 0) {
								EmoBean eb = fitem.getEmoBean();
								m_sdkGifView.init(eb.mListAllFrames,
										eb.mEmoDurations);
								// Created inside the long-click callback, so the handler binds to
								// that thread's looper and the frame updates run there rather than
								// on the timer thread.
								final Handler handler = new Handler() {
									@Override
									public void dispatchMessage(Message msg) {
										m_sdkGifView.invalidate();
										m_sdkGifView.moveFrame();
									}
								};
								m_tvFaceSign.setText(eb.mDes);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										m_rlFacePreview.getLayoutParams());
								// Places the preview at the press point, raised by 20 px so it
								// sits above the finger.
								params.setMargins(x, y - 20, 0, 0);
								m_rlFacePreview.setLayoutParams(params);
								if (isVisibility) {
									m_rlFacePreview.setVisibility(View.VISIBLE);
								} else {
									m_rlFacePreview.setVisibility(View.GONE);
								}
								// Advances the preview animation until setIsGifRun(false) is called
								new Thread() {
									@Override
									public void run() {
										// Ticks about every 33 ms, roughly 30 frames a second.
										// Each long press starts a new thread, and the flag is
										// only checked after a sleep, so a thread started while
										// the flag is false still waits one tick before it ends.
										while (true) {
											SystemClock.sleep(33);
											if (!m_isGifRun) {
												return;
											}
											Message msg = handler
													.obtainMessage();
											handler.sendMessage(msg);
										}
									}
								}.start();
							}
						}

					});
		}
	}

	/**
	 * Builds the three tool entries, but the list contents set here are replaced by the
	 * showToolItems call that follows in the constructor.
	 */
	private void initToolItems() {
		m_currentItems = new ArrayList<GridPagerItem>();
		m_selectPhoto = new ToolItem(m_act.getString(R.string.web_sdk_photo),
				R.drawable.sdk_tool_picture_bg,
				new ChatToolGridPage.OnToolItemClick() {

					@Override
					public void onToolItemClickCallBack(ToolItem item) {
						// Photos already held in the app-wide selection open the photo panel
						// directly; with none selected, the picker menu is shown instead.
						if (MainApp
								.getInstance()
								.getPhotoSelectListMgr()
								.getSelectedSize() > 0) {
							showPhotoPrepare();
						} else {
							PhotoChannelMenu.showPhysicalMenu(m_act, 
									m_act.getWindow().getDecorView(),
									mOnSetPhotoPath);
						}
					}

				}, true);
		m_takePhoto = new ToolItem(m_act.getString(R.string.web_sdk_take_photo),
				R.drawable.sdk_tool_photo_bg,
				new ChatToolGridPage.OnToolItemClick() {

					@Override
					public void onToolItemClickCallBack(ToolItem item) {
						// Without camera permission, capture starts only from the onAllow
						// callback; a denial does nothing.
						if (!PermissionController.hasPermissions(m_act, new String[]{"android.permission.CAMERA"})) {
							PermissionController pc = MainApp.getInstance().getPermissionController();
							pc.checkPermissions(m_act, new String[]{"android.permission.CAMERA"}, new PermissionController.IPermissionCallback(){

								@Override
								public void onWait() {

								}

								@Override
								public void onAllow() {
									CCLog.i("WebBrowser", "request Camera Permission allow");
									startTookPhoto();
								}

								@Override
								public void onDenied() {

								}
							});
						} else {
							startTookPhoto();
						}
					}

				});
		m_at = new ToolItem(m_act.getString(R.string.web_sdk_at),
				R.drawable.sdk_tool_at_bg,
				new ChatToolGridPage.OnToolItemClick() {

					@Override
					public void onToolItemClickCallBack(ToolItem item) {

					}

				});

		m_currentItems.add(m_selectPhoto);
	}

	private void startTookPhoto() {
		// Requires mounted external storage, otherwise only a toast is shown. Without storage
		// permissions, the shared storage root is replaced by the app's own external files
		// directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				String path = Environment.getExternalStorageDirectory()
						.getPath();
				if (!PermissionController.hasPermissions(m_act, new String[]{
						"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.WRITE_EXTERNAL_STORAGE"})) {
					path = m_act.getExternalFilesDir(null).getPath();
					CCLog.i("input foot bar", "change external to internal");
				}
				CCLog.i("path is", path);
				path += File.separator + FOLDER_IMAGE_CACHE + File.separator;
				File parentFolder = new File(path);
				if (!parentFolder.exists()) {
					parentFolder.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The file is named from the clock, for example a reading of 1234 gives p1234.jpg,
				// so captures taken at different milliseconds do not collide.
				String fileName = "p"+System.currentTimeMillis() + ".jpg";
				File file = new File(parentFolder, fileName);
				Uri imageUri;
				// From Android Q on, a MediaStore row receives the image and its URI string is
				// reported as the path; earlier versions report only the bare file name, not the
				// folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					imageUri = createImageUri();
					mOnSetPhotoPath.setPath(imageUri.toString());
				} else {
					mOnSetPhotoPath.setPath(fileName);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						String authority = m_act.getPackageName()
								+ ".fileprovider";
						imageUri = MyFileProvider.getUriForFile(m_act,
								authority, file);
					} else {
						imageUri = Uri.fromFile(file);
					}
				}
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				m_act.startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
			} catch (Exception e) {
				Toast.makeText(m_act, m_act.getString(R.string.web_sdk_save_path_not_found), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(m_act, m_act.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Inserts an empty image row into the external collection when storage is mounted, or the
	 * internal one otherwise, and returns the new row's URI, which becomes the camera's output
	 * target.
	 */
	private Uri createImageUri() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ContentResolver resolver = m_act.getContentResolver();
			return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} else {
			ContentResolver resolver = m_act.getContentResolver();
			return resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
		}
	}

	/**
	 * The null guard makes this a no-op before initToolItems has run; otherwise the list is
	 * rebuilt and pushed to the pager, so the pager always reflects the latest flags.
	 */
	private void showToolItems(boolean hidePhoto, boolean hideAt) {
		if (m_currentItems == null || m_selectPhoto == null
				|| m_takePhoto == null || m_at == null) {
			return;
		}
		m_currentItems.clear();
		if (!hidePhoto) {
			m_currentItems.add(m_selectPhoto);
		}
		if (!hideAt) {
			m_currentItems.add(m_at);
		}
		initChatToolGridPage();
	}

	/**
	 * The pager is created once and reused; each call re-feeds it the current item list.
	 */
	public void initChatToolGridPage() {
		if (m_toolPager == null) {
			m_toolPager = new ChatToolGridPage(m_act);
		}
		m_toolPager.initTools(m_currentItems);
	}

	private void initPhotoListPage() {
		if (m_photoPager == null) {
			m_photoPager = new PhotoListPage(m_act, mOnSetPhotoPath);
		}
	}

	/**
	 * Enabled only when the field reports text; otherwise the button is tinted light and stops
	 * taking clicks.
	 */
	public void refreshSendButton() {
		if (m_msgEdit.isContainText()) {
			m_sendBtn.setTextColor(m_act.getResources().getColor(R.color.sdk_blue));
			m_sendBtn.setClickable(true);
		} else {
			m_sendBtn.setTextColor(m_act.getResources().getColor(R.color.sdk_lightblue));
			m_sendBtn.setClickable(false);
		}
	}

	/**
	 * Sets the button's tint and clickability from the given flag instead of the field's text.
	 */
	public void refreshSendButton(boolean select) {
		if (select) {
			m_sendBtn.setTextColor(m_act.getResources().getColor(R.color.sdk_blue));
		} else {
			m_sendBtn.setTextColor(m_act.getResources().getColor(R.color.sdk_lightblue));
		}
		m_sendBtn.setClickable(select);
	}

	public void show(TranslateAnimation animation, boolean hidePhoto,
			boolean hideAt, boolean focusEdit) {
		showToolItems(hidePhoto, hideAt);
		// With both photo and at entries hidden the tool grid would be empty, so the tool button
		// is removed entirely.
		m_tool.setVisibility(hidePhoto && hideAt ? View.GONE : View.VISIBLE);
		m_inputBar.startAnimation(animation);
		m_inputBar.setVisibility(View.VISIBLE);
		if (focusEdit) {
			setEditText();
		}
	}

	public void dismiss(TranslateAnimation animation) {
		// Closes keyboard and panel before hiding the bar, so nothing remains open behind it.
		setMode(FUNCTION_MODE_INIT);
		m_inputBar.setVisibility(View.GONE);
	}

	/**
	 * Replays the stored mode; this is the step that fills a panel whose earlier setMode only
	 * dismissed the keyboard.
	 */
	public void setCurrentMode() {
		CCLog.d("InputFootBar setCurMode : " + m_curMode);
		setMode(m_curMode);
	}

	/**
	 * True for any panel mode, including one whose panel is still waiting for the keyboard to
	 * close.
	 */
	public boolean isShowingFunctionView() {
		return (m_curMode == FUNCTION_MODE_FACE)
				|| (m_curMode == FUNCTION_MODE_TOOL)
				|| (m_curMode == FUNCTION_MODE_PHOTO);
	}

	public int getInputBarHeight() {
		return m_inputBar.getHeight();
	}
}
