/*
 * Hosts one confirmation dialog per launch for a remote-support session. onCreate reads the dialog
 * type, agent ID, file names, file count and agreement type from the launching intent, and
 * showRequestedDialog opens the matching ButtonDialog or FileTransferDialog. Each button listener
 * sends a yes/no or numeric reply through the shared controller, dismisses the dialog and finishes
 * the activity. While the activity lives it is registered with the controller and
 * controller.enabled is false; onDestroy reverses both. Dialog type 2 instead requests the system
 * screen-capture permission, and onActivityResult forwards the result.
 */
package net.jallanor.anysupport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import net.jallanor.anysupportMobileCustomize.R;

import unnamed.AnySupportProperties;

public class DialogActivity extends FragmentActivity {
	
	/**
	 * Shared instance fetched in the constructor; every reply goes through its mainState or
	 * screenCaptureController.
	 */
	public AnySupportProperties controller;
	/**
	 * One code starts the capture-permission activity, matches its result in onActivityResult and
	 * closes it through finishActivity. onActivityResult's parameter has the same name, so that
	 * method reads this.requestCode.
	 */
	public final int requestCode = 100;
	
	/**
	 * Set from intent extras in onCreate before any dialog is built; the file dialogs read them to
	 * build their messages and replies.
	 */
	public String fileName1, fileName2;
	public int fileCount;
	public int cusAgreeType;
	
	public int agentId;
	
	/**
	 * Hold the dialog on screen so listeners can dismiss it and onUserLeaveHint can cancel it.
	 * Listeners read the field when clicked, after build() has assigned it.
	 */
	public ButtonDialog dialog;
	public FileTransferDialog transferDialog;
	
	/**
	 * Only the value "samsung1" selects the home-key capture message; every other manufacturer,
	 * listed or not, gets the volume-key message.
	 */
	public final String getCaptureRequestMessage()
	{
		String captureRequestMessage;
		String manufacturerName = AnySupportProperties.getManufacturerName();
		
		if (manufacturerName.equals("samsung1")) {
			captureRequestMessage = getResources().getString(R.string.agent_request_capture_home);
		}
		else if (manufacturerName.equals("PANTECH")) {
			captureRequestMessage = getResources().getString(R.string.agent_request_capture_volume);
		}
		else if (manufacturerName.equals("LGE")) {
			captureRequestMessage = getResources().getString(R.string.agent_request_capture_volume);
		}
		else if (manufacturerName.equals("KTTech")) {
			captureRequestMessage = getResources().getString(R.string.agent_request_capture_volume);
		}
		else {
			captureRequestMessage = getResources().getString(R.string.agent_request_capture_volume);
		}
		
		return captureRequestMessage;
	}
	
	/**
	 * Runs before onCreate, so controller is already set when registerActivity and the listeners
	 * use it.
	 */
	public DialogActivity() {
		controller = AnySupportProperties.getInstance();
	}
	
	/**
	 * Any type not listed here shows no dialog. A missing dialogType extra reads as 0, which opens
	 * the screen-freeze dialog.
	 */
	public void showRequestedDialog(int dialogType, int agentID)
	{
		
		switch (dialogType) {
			case 0:
				showScreenFreezeDialog(agentID);
				break;
				
			case 1:
				showScreenCaptureDialog(agentID);
				break;
				
			case 2:
				// Closes any capture-permission activity already started with this request code
				// before a new request begins.
				finishActivity(requestCode);
				
				// Above UPSIDE_DOWN_CAKE the system prompt is preceded by a confirmation dialog.
				// It has only an OK listener, so its count is 1 and its single button is OK. No
				// cancel button is bound, so onUserLeaveHint's clickCancel does nothing to it.
				if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					dialog = new ButtonDialog.ButtonDialogBuilder()
							.setMessage(getResources().getString(R.string.dialog_msg_screen_capture_confirm))
							.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The dialog is dismissed before the system prompt starts; the
									// activity stays open until onActivityResult finishes it.
									dialog.dismissAllowingStateLoss();
									MediaProjectionManager projectionManager = (MediaProjectionManager)
											getSystemService(Context.MEDIA_PROJECTION_SERVICE);
									startActivityForResult(projectionManager.createScreenCaptureIntent(),requestCode);
								}
							}).build();

					dialog.setCancelable(false);
					dialog.show(this.getSupportFragmentManager(), "");
				} else {
					MediaProjectionManager projectionManager = (MediaProjectionManager)
							getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					startActivityForResult(projectionManager.createScreenCaptureIntent(),requestCode);
				}
				break;
				
			case 12:
				showScreenRecordDialog(agentID);
				break;

			case 11:
				showScreenInviteDialog(agentID);
				break;
				
			case 3:
				showSendFileDialog(agentID);
				break;
				
			case 4:
				showSendFolderDialog(agentID);
				break;
				
			case 5:
				showReceiveFileDialog(agentID);
				break;
				
			case 6:
				showReceiveFolderDialog(agentID);
				break;
				
			case 7:
				showCreateFolderDialog(agentID);
				break;
				
			case 8:
				showDeleteFileDialog(agentID);
				break;
				
			case 9:
				showDeleteFolderDialog(agentID);
				break;
				
			case 10:
				showRenameFileDialog(agentID);
				break;
				
			default:
				break;
		}
	}

	public void showRenameFileDialog(int agentId) {
		// Example: fileName1 "a.txt" and fileName2 "b.txt" give "a.txt" + old-name label + "b.txt"
		// + new-name label, and that string fills the rename message's format slot.
		String renameMessage = fileName1 + getResources().getString(R.string.dialog_transfer_rename_old) + 
				fileName2 + getResources().getString(R.string.dialog_transfer_rename_new);
		transferDialog = new FileTransferDialog.Builder()
			.setMessage(String.format(getResources()
						.getString(R.string.dailog_transfer_rename_file_message), 
								renameMessage))
			.setCheckBox(false, "")
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both replies carry fileName1; only the boolean differs, and the delete and
					// create dialogs follow the same pattern.
					controller.screenCaptureController.replyRenameFile(true, getFileName1(DialogActivity.this));
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replyRenameFile(false, getFileName1(DialogActivity.this));
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		// Not cancelable, so a back press or an outside tap cannot close the dialog without a
		// reply; every dialog in this activity is set the same way.
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showDeleteFolderDialog(int agentId) {
		transferDialog = new FileTransferDialog.Builder()
			.setMessage(String.format(getResources()
						.getString(R.string.dailog_transfer_delete_folder_message), 
								fileName1))
			.setCheckBox(false, "")
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replyDeleteFolder(true, getFileName1(DialogActivity.this));
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replyDeleteFolder(false, getFileName1(DialogActivity.this));
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showDeleteFileDialog(int agentId) {
		transferDialog = new FileTransferDialog.Builder()
		.setMessage(String.format(getResources()
					.getString(R.string.dailog_transfer_delete_file_message), 
							fileName1))
		.setCheckBox(false, "")
		.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.screenCaptureController.replyDeleteFile(true, getFileName1(DialogActivity.this));
				
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.screenCaptureController.replyDeleteFile(false, getFileName1(DialogActivity.this));
				
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		}).build();
	
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showCreateFolderDialog(int agentId) {
		transferDialog = new FileTransferDialog.Builder()
		.setMessage(String.format(getResources()
					.getString(R.string.dailog_transfer_create_folder_message), 
							fileName1))
		.setCheckBox(false, "")
		.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.screenCaptureController.replyCreateFolder(true, getFileName1(DialogActivity.this));
				
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.screenCaptureController.replyCreateFolder(false, getFileName1(DialogActivity.this));
				
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		}).build();

		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showReceiveFileDialog(int agentId) {
		String checkboxText = "";
		boolean showCheckbox = false;
		// The include-all checkbox appears only for more than one file, with the count formatted
		// into its label.
		if (fileCount > 1) {
			checkboxText = String.format(getResources()
					.getString(R.string.dailog_transfer_text_include1), 
							fileCount);
			showCheckbox = true;
		}
		
		transferDialog = new FileTransferDialog.Builder()
			.setMessage(String.format(getResources()
						.getString(R.string.dailog_transfer_receiver_message_file), 
								fileName1))
			.setCheckBox(showCheckbox, checkboxText)
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Example: fileCount 5 with the box checked replies count 5, and unchecked
					// replies 1. Cancel always replies count 0 along with the checkbox state; the
					// send and folder dialogs work alike.
					controller.screenCaptureController.replyReceiveFile(true, 
							transferDialog.isTransferChecked(), 
							transferDialog.isTransferChecked() ? getFileCount(DialogActivity.this) : 1);
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replyReceiveFile(false, 
							transferDialog.isTransferChecked(), 0);
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showReceiveFolderDialog(int agentId) {
		String checkboxText = "";
		boolean showCheckbox = false;
		if (fileCount > 1) {
			checkboxText = String.format(getResources()
					.getString(R.string.dailog_transfer_text_include2), 
							fileCount);
			showCheckbox = true;
		} 
		
		transferDialog = new FileTransferDialog.Builder()
			.setMessage(String.format(getResources()
						.getString(R.string.dailog_transfer_receiver_message_folder), 
								fileName1))
			.setCheckBox(showCheckbox, checkboxText)
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replyReceiveFolder(true, 
							transferDialog.isTransferChecked(), 
							transferDialog.isTransferChecked() ? getFileCount(DialogActivity.this) : 1);
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replyReceiveFolder(false, 
							transferDialog.isTransferChecked(), 0);
					
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showSendFolderDialog(int agentId) {
		String checkboxText = "";
		boolean showCheckbox = false;
		if (fileCount > 1)
		{
			checkboxText = String.format(getResources()
					.getString(R.string.dailog_transfer_text_include2), 
							fileCount);
			showCheckbox = true;
		} 
		
		transferDialog = new FileTransferDialog.Builder()
		.setMessage(String.format(getResources()
					.getString(R.string.dailog_transfer_send_message_folder), 
							fileName1))
		.setCheckBox(showCheckbox, checkboxText)
		.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.screenCaptureController.replySendFolder(true, transferDialog.isTransferChecked(),
						transferDialog.isTransferChecked() ? getFileCount(DialogActivity.this) : 1);
				
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.screenCaptureController.replySendFolder(false, transferDialog.isTransferChecked(), 0);
				
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		}).build();
		
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showSendFileDialog(int agentId) {
		String checkboxText = "";
		boolean showCheckbox = false;		
		if (fileCount > 1) {
			checkboxText = String.format(getResources()
					.getString(R.string.dailog_transfer_text_include1), 
							fileCount); 
			showCheckbox = true;
		} 
		
		transferDialog = new FileTransferDialog.Builder()
			.setMessage(String.format(getResources()
						.getString(R.string.dailog_transfer_send_message_file), 
								fileName1))
			.setCheckBox(showCheckbox, checkboxText)
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replySendFile(true, transferDialog.isTransferChecked(),
							transferDialog.isTransferChecked() ? getFileCount(DialogActivity.this) : 1);
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.screenCaptureController.replySendFile(false, transferDialog.isTransferChecked(), 0);
					transferDialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		transferDialog.setCancelable(false);
		transferDialog.show(this.getSupportFragmentManager(), "");
	}

	public void showScreenInviteDialog(final int agentID) {
		String inviteMessage = getResources().getString(R.string.screen_invite_message);
		dialog = new ButtonDialog.ButtonDialogBuilder()
			.setMessage(inviteMessage)
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.mainState.replyScreenInvite(true, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.mainState.replyScreenInvite(false, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		dialog.setCancelable(false);
		dialog.show(this.getSupportFragmentManager(), "");
	}

	public void showScreenRecordDialog(final int agentID) {
		
		String question;
		// Only agreement type 1 shows the recording question; any other type shows an empty
		// message with the same two buttons.
		if (cusAgreeType == 1) {
			question = getResources().getString(R.string.dailog_ask_screenrecoding);
		} else {
			question = "";
		}
		dialog = new ButtonDialog.ButtonDialogBuilder().setMessage(question).setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK replies code 1 and cancel replies code 2, each with the agreement type taken
				// from the intent.
				controller.mainState.replyScreenRecord(agentID, getCusAgreeType(DialogActivity.this),
						1);
				dialog.dismissAllowingStateLoss();
				finish();
			}
		}).setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.mainState.replyScreenRecord(agentID, getCusAgreeType(DialogActivity.this),
						2);
				dialog.dismissAllowingStateLoss();
				finish();
			}
		}).build();
		dialog.setCancelable(false);
		dialog.show(this.getSupportFragmentManager(), "");
	}

	public void showScreenCaptureDialog(final int agentID) {
		String captureRequestMessage = getCaptureRequestMessage();
		
		// Three button setters make the count 3, so the three-button layout is used. Continue
		// replies 1, once replies 2 and reject replies 0.
		dialog = new ButtonDialog.ButtonDialogBuilder()
			.setMessage(captureRequestMessage)
			.setOkButton(getResources().getString(R.string.dialog_request_capture_continue), 
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.mainState.replyScreenCapture(1, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setNeutralButton(getResources().getString(R.string.dialog_request_capture_once), 
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.mainState.replyScreenCapture(2, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelButton(getResources().getString(R.string.dialog_reject), 
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.mainState.replyScreenCapture(0, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();
		
		dialog.setCancelable(false);
		dialog.show(this.getSupportFragmentManager(), "");
	}
	
	public void showScreenFreezeDialog(final int agentID) {
		String freezeOffMessage = getResources().getString(R.string.dailog_ask_screenfreezeoff);
		dialog = new ButtonDialog.ButtonDialogBuilder()
			.setMessage(freezeOffMessage)
			.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// OK answers true and cancel answers false, each with the agent ID passed in.
					controller.mainState.replyScreenFreeze(true, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			})
			.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.mainState.replyScreenFreeze(false, agentID);
					dialog.dismissAllowingStateLoss();
					finish();
				}
			}).build();

		dialog.setCancelable(false);
		dialog.show(this.getSupportFragmentManager(), "");
	}
	
	@Override
	public void onUserLeaveHint() {
		// When the user leaves the activity, for example with the Home key, the open dialog's
		// cancel is clicked. For a ButtonDialog the cancel listener then sends the negative reply
		// and finishes; transferDialog gets the same request through its own clickCancel.
		if (dialog != null)
			dialog.clickCancel();
		if (transferDialog != null)
			transferDialog.clickCancel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before super.onCreate and before any content,
		// because requestWindowFeature fails once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		super.onCreate(savedInstanceState);
		// Pairs with unregisterActivity in onDestroy.
		controller.registerActivity(this);
		
		Intent intent = getIntent();
		int dialogType = intent.getIntExtra("dialogType", 0);
		// A missing agentID reads as -1. A missing fileCount reads as 0, which hides the
		// include-all checkbox.
		agentId = intent.getIntExtra("agentID", -1);
		fileCount = intent.getIntExtra("fileCount", 0);
		fileName1 = intent.getStringExtra("fileName1");
		fileName2 = intent.getStringExtra("fileName2");
		cusAgreeType = intent.getIntExtra("cusAgreeType", 0);

		// Stays false until onDestroy sets it back to true, whichever way the activity ends.
		controller.enabled.set(false);
		
		// Runs last so every field the dialogs read is already set.
		showRequestedDialog(dialogType, this.agentId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.enabled.set(true);
		controller.unregisterActivity(this);
	}
	
	/**
	 * Closes the capture-permission activity started with requestCode, if it is still running.
	 */
	public void cancelRequest() {
		finishActivity(requestCode);
	}
	
	/**
	 * Passes the screen capture permission result on and closes this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are only passed to the superclass. The capture result
		// is forwarded with the agent ID from the intent, then the activity finishes even when
		// mainState is null.
		if (requestCode == this.requestCode) {
			if (controller.mainState != null) {
				controller.mainState.onScreenCaptureResult(resultCode, data, agentId);
			}

			finish();
		}
		
		// Also reached for the capture result, after finish() has only been requested.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Static accessors that expose this activity's fields from a given instance; the listeners use
	 * getFileName1, getFileCount and getCusAgreeType.
	 */
	public static ButtonDialog getDialog(DialogActivity target) {
		return target.dialog;
	}

	public static String getFileName1(DialogActivity target) {
		return target.fileName1;
	}

	public static int getFileCount(DialogActivity target) {
		return target.fileCount;
	}

	public static int getCusAgreeType(DialogActivity target) {
		return target.cusAgreeType;
	}

	public static FileTransferDialog getTransferDialog(DialogActivity target) {
		return target.transferDialog;
	}

	public static AnySupportProperties getController(DialogActivity target) {
		return target.controller;
	}
}
