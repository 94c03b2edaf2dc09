package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.Toast;

class ToolbarClickListener implements View.OnClickListener {
	final GIFCreatorFromBuffer owner;
	ToolbarClickListener(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnPreview:
			// A running preview thread means the button acts as stop; otherwise it starts the
			// preview.
			if (owner.previewThread != null) {
				owner.stopPreview();
				Toast.makeText(owner, owner.getResources().getString(R.string.strUseLongClick), Toast.LENGTH_SHORT).show();
			} else {
				owner.startPreview();
			}
			break;
		
		case R.id.BtnSave:
			// Number of frames the save will write, stepping by the skip count plus one: start 10,
			// end 40, skip 2 gives 30/3+1 = 11.
			owner.countdownTotal = (owner.endIndex - owner.startIndex)/(owner.skipFrames + 1) + 1;
			owner.savedCount = 0;
			owner.saveThread = new GifSaveThread(owner);
			// Daemon, so an unfinished save cannot keep the process alive on its own.
			owner.saveThread.setDaemon(true);
			owner.showProgressDialog();
			// The label shows the full count first, since savedCount was just reset to 0.
			owner.countDownLabel.setText(""+(owner.countdownTotal - owner.savedCount));
			owner.countDownLabel.setVisibility(View.VISIBLE);
			owner.saveThread.start();		
			break;
			
		case R.id.BtnRotate:
			owner.showProgressDialog();
			// Rotation runs off the UI thread because every cached frame is rebuilt.
			new Thread(new RotateFramesTask(this)).start();
			break;
			
		case R.id.BtnDirection:
			// Toggles between 0 and 1 only, so the forward-then-reverse mode 2 of the playback and
			// save threads is never picked here.
			++owner.direction;
			owner.direction = owner.direction % 2;
			switch (owner.direction) {
			case 0:		// forwards
				owner.directionButton.setImageResource(R.drawable.img_btn_forward);
				break;
			case 1:		// reverse
				owner.directionButton.setImageResource(R.drawable.img_btn_reverse);
				break;
			}
			break;		
		}			
	}
}
