/*
 * Shows one lesson's step images from the app assets on a PainterView canvas and lets the user
 * paint over them, move between steps, and save or share the result. onCreate reads the lesson
 * number and title from the intent extras, builds the asset path of every step, loads the first
 * one and attaches a listener to each button it looks up. The dragMode and eraseMode flags are
 * kept in step with the canvas by editMode, dragMode and changeEraserMode, which also swap button
 * icons and visibility. The canvas is held in a static field so that the static setWidht can reach
 * it.
 */
package com.zenretra.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zenretra.base.painter.ColorPickerDialog;
import com.zenretra.base.painter.PainterView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the ColorPickerDialog callback, so a color picked in showColorDialog comes back
 * through colorChanged.
 */
public class CanvasActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {
	
	final String LOG_TAG = "myLogs";
	final String LOG_AD = "myAds";
	
	ImageView back;                      // подложка для анимации смены картинки
	/**
	 * Static, so each onCreate overwrites it and it refers to the canvas of the most recently
	 * created instance.
	 */
	static PainterView imgMain;          // холст
	ImageView btnEraser,btnSave, btnUndo, btnRedo, btnDrag;
	
	/**
	 * Copied from ListActivity's static activity field in onCreate; when it is null, setAdView is
	 * skipped.
	 */
	ListActivity activity;
	
	/**
	 * Index into mStrings of the step on screen; Next and Prev change it and pass it to
	 * SetPicture.
	 */
	int position = 0; // текущее положение
	int Lesson;       // номер урока
	String Title;     // заголовок урока
	
	/**
	 * dragMode starts true; the flags tell the button handlers whether a mode must be switched off
	 * before painting.
	 */
	private boolean dragMode = true, eraseMode = false; // режимы перетаскивания и ластика
	
	int imgCount; // количество картинок в уроке

	/**
	 * Filled in onCreate, e.g. lesson 3, step 4 gives lesson03/step_04.png.
	 */
	private String[] mStrings; // пути к картинкам урока

	private mTools mtools;	

	
	// получение упраляющих параметров на форму
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they return null.
		setContentView(R.layout.activity_canvas);		
		
		imgMain = (PainterView)findViewById(R.id.imgMain); // холст для рисования
		back = (ImageView)findViewById(R.id.imgMain_back); // подложка для анимации
		mtools = new mTools(this); 
		
					
		activity = ListActivity.activity;
		LinearLayout list = (LinearLayout)findViewById(R.id.canvas);
		// Attaches only when both the canvas layout and ListActivity's static instance are
		// present.
		if (list != null & activity != null){
			activity.setAdView(list);
		}

		
		// Получение параметров
		Bundle b = getIntent().getExtras();
		// getExtras returns null for an intent without extras, so this activity must be started
		// with lessonID and title set.
		Lesson = b.getInt("lessonID");
		Title = b.getString("title");
		
		setTitle(Title);
		
		
		// Lesson is zero-padded to two digits, e.g. lesson 7 gives the asset folder lesson07.
		String locPath = String.format(GLOBAL.namePxLesson + "%02d",Lesson);
		// The count from mTools sizes mStrings and makes imgCount-1 the last valid position.
		imgCount = mtools.getAssetsFileCount(locPath, GLOBAL.imgExt, GLOBAL.namePxStep);
		
		Log.d(LOG_TAG, "Title:" + Title + " Lesson: " + Lesson + " Steps: " + imgCount );
		
		mStrings = new String[imgCount];
		for (int i=0; i<imgCount; i++){
			// Steps are numbered from 00, so i = 0 gives step_00.png and i = 12 gives step_12.png.
			String imgName = String.format(GLOBAL.namePxStep+"%02d"+GLOBAL.imgExt, i);
			mStrings[i] = locPath + "/" + imgName;
		}
		
		// Загрузка первой картинки
		try {
			// The first step is set directly, without the fade SetPicture uses; if it cannot be
			// opened, a default icon is shown instead.
			InputStream istr = this.getAssets().open(mStrings[0]);
			imgMain.setImageBitmap(BitmapFactory.decodeStream(istr));
			istr.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, "File not found: "+  mStrings[0]);
			imgMain.setImageResource(R.drawable.icon_default);
		}

		final ImageView btnNext = (ImageView)findViewById(R.id.btnNext);
		final ImageView btnPrev = (ImageView)findViewById(R.id.btnPrev);
		
		ImageView btnColor = (ImageView)findViewById(R.id.btnColor);
		ImageView btnClear = (ImageView)findViewById(R.id.btnClear);
		ImageView btnOpacity = (ImageView)findViewById(R.id.btnOpacity);
		ImageView btnWidth = (ImageView)findViewById(R.id.btnWidth);		
		btnEraser = (ImageView)findViewById(R.id.btnEraser);
		ImageView btnShare = (ImageView)findViewById(R.id.btnShare);
		btnDrag = (ImageView)findViewById(R.id.btnDrag);
		
		final SeekBar opacityBar = (SeekBar)findViewById(R.id.seekBar);
		final ImageView magnifier = (ImageView)findViewById(R.id.btnMagnifier);

		btnUndo = (ImageView)findViewById(R.id.btnUndo);
		btnRedo = (ImageView)findViewById(R.id.btnRedo);
		btnSave = (ImageView)findViewById(R.id.btnSave);

		final LinearLayout widthBar = (LinearLayout)findViewById(R.id.width_bar);
		
		magnifier.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	imgMain.resetMatrix();
            }
        });
		
		btnNext.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// Next hides itself on reaching the last step, imgCount-1, so clicks stop there;
            	// e.g. with 5 images it disappears at position 4. On other steps it makes Prev
            	// visible.
            	position++;
        		SetPicture(position);
        		if ( position == (imgCount-1)) btnNext.setVisibility(View.INVISIBLE); else btnPrev.setVisibility(View.VISIBLE);
            }
        });
			
		btnPrev.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// On the first step Prev closes the activity; otherwise it steps back and shows
            	// Next again, since any earlier step has a next one.
            	if ( position <= 0 )  finish();
            	else {
            		position--;
            		SetPicture(position);
            		if ( position >= 0) btnNext.setVisibility(View.VISIBLE);
            	}
            }
        });
		
		btnColor.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	showColorDialog();
            	
        		// Choosing a color means painting, so drag mode is left and the eraser switched
        		// off if either was on; each switch also shows a toast.
        		if (dragMode) editMode(); // если перетаскивание было ВКЛ, то вырубаем
        		if (eraseMode) changeEraserMode(); 
            }
        });
		
		btnDrag.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// Each mode method updates the flag, the canvas mode and the button icons
            	// together.
            	if (dragMode) editMode(); else dragMode();
            }
        });
		
		btnWidth.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// переключаем режим
            	if (widthBar.getVisibility() == View.GONE) {
            		widthBar.setVisibility(View.VISIBLE);
            		opacityBar.setVisibility(View.GONE);
            	}else widthBar.setVisibility(View.GONE); 
            	
            	if (dragMode) editMode(); // если перетаскивание было ВКЛ, то вырубаем
            	
            }
        });
		
		btnClear.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	showClearDialog();
            }
        });
		
		btnOpacity.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// переключаем режим
            	if (opacityBar.getVisibility() != View.VISIBLE) {
            		opacityBar.setVisibility(View.VISIBLE);
            		widthBar.setVisibility(View.GONE);
            	}else opacityBar.setVisibility(View.GONE);
            }
        });
		
		btnEraser.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	
            	// The eraser is toggled first, then drag mode is left if it was on so the eraser
            	// can act on the canvas.
            	changeEraserMode();
            	// переключение режима в PainterView
            	
            	if (dragMode) editMode(); // если перетаскивание было ВКЛ, то вырубаем            
            }
        });
		
		btnShare.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	
            	sharePaint();
            }
        });
		
		btnUndo.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	imgMain.Undo();
            }
        });
		
		btnRedo.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	imgMain.Redo();
            }
        });
		
		btnSave.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	savePaint();
            }
        });
		
		// прозрачность
		opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}		
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			// Progress 0 gives alpha 255 and progress 100 gives 0, so moving the bar right makes
			// the canvas more transparent.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 50 gives 50 * 255 / 100 = 127 in integer division.
				imgMain.setAlpha((100-progress) * 255 / 100); // прогресс 0-100 переводим в альфу 255-0
			}
		});

		// листенеры для задачи размера кисти
		ImageView line_2 = (ImageView )findViewById(R.id.line_2);
		ImageView line_5 = (ImageView )findViewById(R.id.line_5);
		ImageView line_10 = (ImageView )findViewById(R.id.line_10);
		ImageView line_20 = (ImageView )findViewById(R.id.line_20);		
		ImageView line_40 = (ImageView )findViewById(R.id.line_40);

		
		line_2.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// Each width preset passes its size to the canvas and closes the width panel.
            	setWidht(2);
            	widthBar.setVisibility(View.GONE); 
            }
        });

		line_5.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	setWidht(5);
            	widthBar.setVisibility(View.GONE); 
            }
        });
		
		line_10.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	setWidht(10);
            	widthBar.setVisibility(View.GONE); 
            }
        });
	
		line_20.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	setWidht(20);
            	widthBar.setVisibility(View.GONE); 
            }
        });
		
		line_40.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	setWidht(40);
            	widthBar.setVisibility(View.GONE); 
            }
        });
		
	}
	
	// Режим перетаскиваня
	public void dragMode(){
		// In drag mode undo, redo and save are hidden and the drag button shows the edit icon as
		// the way back to painting.
		dragMode = true;
		imgMain.dragMode();
		btnDrag.setImageDrawable(getResources().getDrawable(R.drawable.selector_tl_edit));
		btnUndo.setVisibility(View.INVISIBLE);
		btnRedo.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		Toast toast = Toast.makeText(this, getText(R.string.toast_drag),Toast.LENGTH_LONG);
        toast.show(); 
	}
	
	// Режим рисования
	public void editMode(){
		// Reverse of dragMode: shows undo, redo and save and sets the drag icon on the button.
		dragMode = false;
		imgMain.editMode();
		btnDrag.setImageDrawable(getResources().getDrawable(R.drawable.selector_tl_drag));
		btnUndo.setVisibility(View.VISIBLE);
		btnRedo.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		Toast toast = Toast.makeText(this, getText(R.string.toast_paint),Toast.LENGTH_LONG);
        toast.show();
	}
	
	
	// Диалог цветовой палитры
	protected void showColorDialog() {
		// The dialog starts from the brush's current color and reports the choice to this
		// activity's colorChanged.
		new ColorPickerDialog(this,
				this,
				imgMain.mPaint.getColor()).show();
	}

	protected void savePaint() {
		
		// The bitmap reference is taken when Save is tapped, before the dialog opens; it is
		// compressed only after OK is pressed.
		final Bitmap toSave = imgMain.getDrawingCache(); // снимок холста
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		 
		editalert.setTitle( getString(R.string.dlg_save) );	

		final EditText input = new EditText(this);
		// The lesson title is the default file name.
		input.setText(Title);
		
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.MATCH_PARENT
			);

		input.setLayoutParams(lp);
		
		editalert.setView(input);
		
		// Button OK
		editalert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	      
        		// Spaces and newlines become underscores, e.g. "My cat" is saved as My_cat.png.
        		String name = input.getText().toString().replace(" ", "_").replace("\n", "_");
        		
        		
        		File path; FileOutputStream f = null;       		
        		// Uses the public Pictures folder when external storage is mounted, otherwise the
        		// app's private files directory.
        		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
        			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        		} else {
        			path = getFilesDir();
        		}
            	
        		// Определяем путь для хранения картинок с раскрасками
        		if (!path.exists()) path.mkdir();
        		
        		File file = new File(path+ "/" + name + GLOBAL.imgExt);
        		// A file of the same name is deleted first, so saving under an existing name
        		// overwrites it.
        		if (file.exists()){ file.delete();}

        		try { file.createNewFile(); } catch (IOException e1) { e1.printStackTrace(); }
        		
        		// If the stream cannot be opened, the handler returns without writing or showing a
        		// toast.
        		try { f = new FileOutputStream(file);} 
        		catch (FileNotFoundException e) {e.printStackTrace(); return; }
        		
        		BufferedOutputStream bos = new BufferedOutputStream(f);
        		// PNG is lossless, so the quality value 80 does not change the output.
        		toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);
        		try {bos.close();}catch (Exception e){}
            	
        		// The toast appends the full path of the written file to the saved message.
        		Toast toast = Toast.makeText(getApplicationContext(),
   			         getText(R.string.toast_save)+ file.toString(), Toast.LENGTH_LONG);
   			          toast.show(); 
            }
		});

		editalert.show();

	};
	
	/**
	 * Writes the canvas to a fixed zenretra.png in the same folder savePaint picks, replacing the
	 * previous one, then offers it through a chooser with the mtools.getMarketURI string as extra
	 * text.
	 */
	protected void sharePaint() {
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");

		File path; 
		FileOutputStream f = null;       		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		else	path = getFilesDir();
    	
		// Определяем путь для хранения картинок с раскрасками
		if (!path.exists()) path.mkdir();
		
		File file = new File(path+ "/zenretra" + GLOBAL.imgExt);
		if (file.exists()){ file.delete();}
		
 		try { file.createNewFile(); } catch (IOException e1) { e1.printStackTrace(); }
		
 		try { f = new FileOutputStream(file);} 
		catch (FileNotFoundException e) {e.printStackTrace(); return; }
		
		BufferedOutputStream bos = new BufferedOutputStream(f);
		imgMain.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 80, bos);
		try {bos.close();}catch (Exception e){}
		
		Uri uri = Uri.parse("file://" + file.getAbsolutePath());
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI());
		startActivity(Intent.createChooser(share, "Share Image"));
	}
	
	/**
	 * Not cancelable, so the user must choose yes or no; yes clears the canvas and leaves eraser
	 * mode so the next stroke paints.
	 */
	protected void showClearDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle( this.getResources().getString(R.string.dlg_clear_title) );
		alert.setMessage( this.getResources().getString(R.string.dlg_clear_text) );
		alert.setCancelable(false);
		
		alert.setPositiveButton(this.getResources().getString(R.string.dlg_btn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imgMain.clear(); // холст очистится    	      
				if (eraseMode) changeEraserMode(); // если переход из ластики в рисование
			}
		});
        
		alert.setNegativeButton(this.getResources().getString(R.string.dlg_btn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
	
	/**
	 * A position outside mStrings throws ArrayIndexOutOfBoundsException at the log line, which is
	 * caught and printed, leaving the image and title unchanged.
	 */
	void SetPicture(int pos){
		try {
			// Dropping the old cache makes the snapshot taken in ImageViewAnimatedChange reflect
			// what is now on screen.
			imgMain.destroyDrawingCache();
			Log.d(LOG_TAG, "pos: " + pos + " val: "+mStrings[pos]);
			try {
				InputStream istr = this.getAssets().open(mStrings[pos]);
				
				ImageViewAnimatedChange(this, imgMain, BitmapFactory.decodeStream(istr));
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "File not found: "+  mStrings[pos]);
				imgMain.setImageResource(R.drawable.icon_default); // если нет фаила, то вставляем заглушку
			}
			
			// Shows the position over the last index, e.g. step 2 of 5 images reads "Title 2 / 4".
			setTitle(Title+" "+pos+" / "+(imgCount-1)); // устанавливаем заголовок

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Cross-fades: a snapshot of the current image goes on the back view, the new bitmap is set at
	 * once, then back fades out while the canvas fades in, and back is hidden when its fade ends.
	 */
	public void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
		
		// The cache must be enabled and built for getDrawingCache to return the snapshot.
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		back.setVisibility(View.VISIBLE);
		back.setImageBitmap(v.getDrawingCache());
		
	    Animation anim_in  = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
	    Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);

		v.setImageBitmap(new_image);

		anim_out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
			public void onAnimationEnd(Animation animation) {back.setVisibility(View.INVISIBLE);}
	    });
		
		back.startAnimation(anim_out);
		v.startAnimation(anim_in);
	}
	
	public void changeEraserMode (){ // Переключение ластика
		// Leaving the eraser restores the erase icon and paintMode; entering it sets the editor
		// icon and eraserMode.
		if (eraseMode) {
			btnEraser.setImageDrawable(getResources().getDrawable(R.drawable.selector_tl_erase));
			eraseMode = false;
			imgMain.paintMode();
		} else { // включаем ластик
			btnEraser.setImageDrawable(getResources().getDrawable(R.drawable.selector_tl_editor));		
			eraseMode = true;
			imgMain.eraserMode();
		}
	};
	
	
	// листенеры на диалоги
	public void colorChanged(int color) {
        // The picked color is forwarded to the canvas unchanged.
        imgMain.colorChanged(color);
	}
	
	// Утсановка размера карандаша
	public static void setWidht (int widht) {
        imgMain.setWidht(widht);	    
	}
}
