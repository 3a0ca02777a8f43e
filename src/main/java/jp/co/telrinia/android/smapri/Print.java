/*
 * Sends a Format to a Printer either to print it or to get back a preview image, refusing a second
 * job while one runs through mIsPrinting, which is guarded by mPrintingLock. Both synchronous
 * methods build byte commands with FormatCommandBuilder, connect if needed and write the commands.
 * They close the connection on I/O, timeout or printer errors, and clear the busy flag in a
 * finally block. The preview path wraps the commands in DC2-prefixed start and cancel commands and
 * polls until two reads return the same length. It then strips the header up to the second comma,
 * decodes the rest and passes it through drawPaperAndMount before PNG encoding. The asynchronous
 * overloads only start a thread with a runnable carrying the same arguments.
 */
package jp.co.telrinia.android.smapri;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import jp.co.telrinia.android.printer.Printer;
import jp.co.telrinia.android.printer.PrinterErrorException;
import jp.co.telrinia.android.printer.PrinterProtocolType;
import jp.co.telrinia.android.printer.ReadTimeoutException;
import jp.co.telrinia.smapri.FieldValueException;
import jp.co.telrinia.smapri.Format;
import jp.co.telrinia.smapri.FormatCommandBuilder;
import jp.co.telrinia.smapri.PrintDirectionType;

/**
 * フォーマットの印刷を行うクラス。
 */
public class Print {

	/**
	 * Upper bound in milliseconds on polling the preview response; reaching it raises IOException.
	 */
	public static final int RESPONSE_TIMEOUT 						= 20000;
	/** プリンタからの応答取得間隔 (interval) ミリ秒 */
	private static final int PRINTER_RESPONSE_ACQUISITION_INTERVAL 	= 200;
	/** DC2 */
	private static final byte DC2 = 0x12;
	
	/** gets instance */
	private Printer mPrinter;
	/** gets preview startcommand */
	private byte[] mPreviewStartCommand;
	/** gets preview cancel command */
	private byte[] mPreviewCancelCommand;
	/** gets format */
	private Format mFormat;
	/** gets bitmap */
	private Bitmap mBitmap = null;
	/** identify others print */
	private Boolean mIsPrinting;
	/** guards mIsPrinting */
	private final Object mPrintingLock = new Object();

	public Print(Printer printer){
		mPrinter = printer;
		mIsPrinting = false;
	}
	
	/**
	 * 印刷実行
	 * @param format						印刷フォーマット
	 * @param keepAlive						接続維持
	 * @param isCauseGC						GCの呼び出す or 呼び出さない
	 * @param isCashTypeface					追加のフォントのキャッシュON or OFF ON:true/ OFF:false
	 * @param isMemoryMonitorDebugLog				isMemoryMonitorDebugLog ON:true / OFF:false
	 * @param logLevel						LOGLEVEL-VERBOSE:2 LOGLEVEL-DEBUG:3 LOGLEVEL-INFO:4 LOGLEVEL-WARN:5 LOGLEVEL-ERROR:6 LOGLEVEL-ASSERT:7
	 * @param context						android.content.Context
	 * @throws PrintInProgressException		印刷中例外
	 * @throws FieldValueException 		フォーマット内の変数バインド処理例外
	 * @throws IOException					入出力例外
	 * @throws ReadTimeoutException			読み取りタイムアウト例外
	 * @throws PrinterErrorException		印刷エラー例外			
	 */
	public void printFormat(Format format, boolean keepAlive, boolean isCauseGC, boolean isCashTypeface, boolean isMemoryMonitorDebugLog, int logLevel, Context context)
			throws PrintInProgressException, FieldValueException,
			IOException, ReadTimeoutException, PrinterErrorException {

		// The check-and-set under the lock lets only one print or preview run per Print object; a
		// concurrent call gets PrintInProgressException instead of waiting.
		synchronized (mPrintingLock) {
			if (mIsPrinting) {
				throw new PrintInProgressException();
			} else {
				mIsPrinting = true;
			}
		}

		try{
			// Commands are built before connecting, so a FieldValueException here is thrown before
			// connect is called.
			List<byte[]> commands = (new FormatCommandBuilder(format)).getPrintCommand(isCauseGC, isCashTypeface, isMemoryMonitorDebugLog, logLevel, context);
			if(!mPrinter.isConnected()) {
				mPrinter.connect();
			}
			try{
				boolean writeError = false;
				// Only when the protocol is not NONE is the status read before any write; a
				// non-sendable state throws PrinterErrorException, which the catch below turns
				// into a close.
				if (
						mPrinter.getProtocol() != PrinterProtocolType.NONE &&
						!mPrinter.getStatus().isSendable()
						) {
					throw new PrinterErrorException();
				}
				
				// A PrinterErrorException from one command is only recorded, so every remaining
				// command is still written.
				for(byte[] command: commands){
					try{
						mPrinter.writePrintCommand(command);
					}catch(PrinterErrorException e){
						writeError = true;
					}
				}
				
				// Raises an error only if the status, again read only for non-NONE protocols, is
				// unrecoverable and either the printer gives no response to print commands or a
				// write failed; a write failure with a recoverable status completes normally.
				if((!mPrinter.isResponseForPrintCommand() || writeError) && (
						mPrinter.getProtocol() != PrinterProtocolType.NONE &&
						mPrinter.getStatus().isUnrecoverableError()
						)) {
					throw new PrinterErrorException();
				}
				
				if(!keepAlive){
					mPrinter.close();
				}
			}catch(IOException e){
				// Each failure path closes the connection before rethrowing, so the next call
				// reconnects.
				e.printStackTrace();
				mPrinter.close();
				throw e;
			}catch(ReadTimeoutException e){
				e.printStackTrace();
				mPrinter.close();
				throw e;
			}catch(PrinterErrorException e){
				e.printStackTrace();
				mPrinter.close();
				throw e;
			}
			
		}finally{
			// Runs on every exit, including exceptions from command building or connect, so a
			// failed job does not leave the object marked busy.
			synchronized (mPrintingLock) {
				mIsPrinting = false;
			}
		}
	}

	/**
	 * 非同期印刷実行
	 * @param format						印刷フォーマット
	 * @param keepAlive						接続維持
	 * @param isCauseGC						GCの呼び出す or 呼び出さない
	 * @param isCashTypeface					追加のフォントのキャッシュON or OFF ON:true/ OFF:false
	 * @param isMemoryMonitorDebugLog				isMemoryMonitorDebugLog ON:true / OFF:false
	 * @param logLevel						LOGLEVEL-VERBOSE:2 LOGLEVEL-DEBUG:3 LOGLEVEL-INFO:4 LOGLEVEL-WARN:5 LOGLEVEL-ERROR:6 LOGLEVEL-ASSERT:7
	 * @param context						android.content.Context
	 * @param listener						リスナ。例外発生時に例外を渡すイベントがある。
	 */
	public void printFormat(Format format, boolean keepAlive, boolean isCauseGC, boolean isCashTypeface, boolean isMemoryMonitorDebugLog, int logLevel, Context context, OnPrintListener listener){
		// Returns at once; the new thread runs a RunnablePrintFormat built from the same arguments
		// and the listener.
		RunnablePrintFormat runnable = new RunnablePrintFormat(this, format, keepAlive, isCauseGC, isCashTypeface, isMemoryMonitorDebugLog, logLevel, context, listener);
		new Thread(runnable).start();
	}
	
	/**
	 * プレビュー実行
	 * @param format								印刷フォーマット
	 * @param mount									印刷媒体の輪郭の表示 or 非表示　true:表示　false:非表示
	 * @param rotate								イメージ回転角度 90,180,270以外: 回転なし
	 * @param keepAlive								接続維持
	 * @param isCauseGC								GCの呼び出す or 呼び出さない
	 * @param isCashTypeface						追加のフォントのキャッシュON or OFF ON:true/ OFF:false
	 * @param isMemoryMonitorDebugLog				isMemoryMonitorDebugLog ON:true / OFF:false
	 * @param logLevel								LOGLEVEL-VERBOSE:2 LOGLEVEL-DEBUG:3 LOGLEVEL-INFO:4 LOGLEVEL-WARN:5 LOGLEVEL-ERROR:6 LOGLEVEL-ASSERT:7
	 * @param context								android.content.Context
	 * @return プレビューイメージデータ
	 * @throws PrintInProgressException				印刷中例外
	 * @throws FieldValueException 				フォーマット例外
	 * @throws IOException							入出力例外
	 * @throws ReadTimeoutException					読み取りタイムアウト例外
	 * @throws PrinterErrorException 				印刷エラー例外
	 */
	public byte[] previewFormat(Format format, boolean mount, int rotate, boolean keepAlive, boolean isCauseGC, boolean isCashTypeface, boolean isMemoryMonitorDebugLog, int logLevel, Context context)
		throws PrintInProgressException, FieldValueException, IOException,
		ReadTimeoutException, PrinterErrorException
	{
		byte[] previewImage = null;
		
		synchronized (mPrintingLock) {
			if (mIsPrinting) {
				throw new PrintInProgressException();
			} else {
				mIsPrinting = true;
			}
		}

		try{
			// Uses another getPrintCommand overload, passing 1 and the current time from
			// Calendar.getInstance().
			List<byte[]> commands = (new FormatCommandBuilder(format)).getPrintCommand(1, Calendar.getInstance(), isCauseGC, isCashTypeface, isMemoryMonitorDebugLog, logLevel, context);
			if(!mPrinter.isConnected()){
				mPrinter.connect();
			}
			
			// true: プレビューのキャンセルコマンド送信不要
			boolean cond = true;
			
			// The finally below sends the cancel command whenever cond is false, that is after the
			// start command went out but before the normal cancel, so a failure mid-preview still
			// ends preview mode and closes the connection.
			try{
				try{
					buildPreviewCommand();
					
					// The preview flag on the Printer is set only around the start and cancel
					// commands; the format commands are written with it cleared.
					mPrinter.setFormatPreviewCommand(true);
					mPrinter.writePrintCommand(mPreviewStartCommand);
					mPrinter.setFormatPreviewCommand(false);

					// From here on a cancel is owed to the printer.
					cond = false;
					
					for (byte[] command: commands) {
						mPrinter.writePrintCommand(command);
					}
					
					long startTime = System.currentTimeMillis();
					
					int bitmapDataLength = 0;
					byte[] bitmapData;
					
					// 同じ長さの応答が続けて得られたら取得完了
					while(true){
						// Stops when two reads in a row have the same length, e.g. lengths 512,
						// 1024, 1024 end on the third read; a length of 0 resets the comparison,
						// so empty responses end only by timeout.
						bitmapData = mPrinter.getResponseAtByte();
						
						if(bitmapDataLength == 0){
							bitmapDataLength = bitmapData.length;
						} else {
							if(bitmapDataLength == bitmapData.length){
								break;
							} else {
								bitmapDataLength = bitmapData.length;
							}
						}
						
						// The timeout is checked after the length comparison, so a response that
						// settles on the last read still wins; otherwise an IOException ends the
						// preview 20 s after the commands were written.
						if(RESPONSE_TIMEOUT <= System.currentTimeMillis() - startTime){
							throw new IOException();
						}
						
						try {
							Thread.sleep(PRINTER_RESPONSE_ACQUISITION_INTERVAL);
						} catch (InterruptedException e) {
							// 割り込みは無視して取得を続ける
						}
					}
					
					// Drops the response header up to the second comma before decoding.
					bitmapData = getBitmapData(bitmapData);
					// decodeByteArray returns null for data it cannot decode, which is reported as
					// IOException.
					mBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
					if(mBitmap == null){
						throw new IOException();
					}else{
						// Any angle other than 90, 180 or 270, including negative values or 360,
						// becomes 0.
						if(rotate != 90 && rotate != 180 && rotate != 270){
							rotate = 0;
						}
						// drawPaperAndMount reads the gaps, size, corner flag and direction from
						// mFormat, so it must be set first.
						mFormat = format;
						drawPaperAndMount(mount, rotate);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						previewImage = baos.toByteArray();
					}
					
					if(mBitmap != null){
						mBitmap.recycle();
						mBitmap = null;
					}
					
					// Normal exit from preview mode; cond is reset so the finally does not send
					// the cancel twice.
					mPrinter.setFormatPreviewCommand(true);
					mPrinter.writePrintCommand(mPreviewCancelCommand);
					mPrinter.setFormatPreviewCommand(false);
					cond = true;
					
					if(!keepAlive){
						mPrinter.close();
					}
				}catch(IOException e){
					e.printStackTrace();
					mPrinter.close();
					throw e;
				}catch(ReadTimeoutException e){
					e.printStackTrace();
					mPrinter.close();
					throw e;
				}catch(PrinterErrorException e){
					e.printStackTrace();
					mPrinter.close();
					throw e;
				}
			}finally{

				// Recovery after a failure between start and cancel: reconnects if the catch above
				// closed the connection, sends the cancel with the preview flag on, then closes;
				// an exception thrown here propagates in place of the original one.
				if(!cond){
					if(!mPrinter.isConnected()){
						mPrinter.connect();
					}
					
					mPrinter.setFormatPreviewCommand(true);
					mPrinter.writePrintCommand(mPreviewCancelCommand);
					mPrinter.close();
				}
				
				mPrinter.setFormatPreviewCommand(false);
			}
		}finally{
			synchronized (mPrintingLock) {
				mIsPrinting = false;
			}
		}
		return previewImage;
	}
	
	
	/**
	 * プレビュー非同期実行
	 * @param format								印刷フォーマット
	 * @param mount									印刷媒体の輪郭の表示 or 非表示　true:表示　false:非表示
	 * @param rotate								イメージ回転角度 90,180,270以外: 回転なし
	 * @param keepAlive								接続維持
	 * @param isCauseGC								GCの呼び出す or 呼び出さない
	 * @param isCashTypeface						追加のフォントのキャッシュON or OFF ON:true/ OFF:false
	 * @param isMemoryMonitorDebugLog				isMemoryMonitorDebugLog ON:true / OFF:false
	 * @param logLevel								LOGLEVEL-VERBOSE:2 LOGLEVEL-DEBUG:3 LOGLEVEL-INFO:4 LOGLEVEL-WARN:5 LOGLEVEL-ERROR:6 LOGLEVEL-ASSERT:7
	 * @param context								android.content.Context
	 * @param listener								リスナ プレビューイメージデータ受信処理と例外発生時に例外を渡すイベントがある。
	 */
	public void previewFormat(Format format, boolean mount, int rotate, boolean keepAlive, boolean isCauseGC, boolean isCashTypeface, boolean isMemoryMonitorDebugLog, int logLevel, Context context, OnPreviewListener listener){
		// Returns at once; the new thread runs RunnablePreviewFormat, which calls the synchronous
		// previewFormat and posts the result to the listener.
		RunnablePreviewFormat runnable = new RunnablePreviewFormat(this, format, mount, rotate, keepAlive, isCauseGC, isCashTypeface, isMemoryMonitorDebugLog, logLevel, context, listener);
		new Thread(runnable).start();
	}

	/**
	 * 印刷中か判定
	 * @return 印刷中はtrue
	 */
	public boolean isPrinting(){
		
		// Reads the flag under the same lock used to set it; the answer can change as soon as the
		// lock is released.
		synchronized (mPrintingLock) {
			return mIsPrinting;
		}
	}
	
	/**
	 * Each command is the DC2 byte followed by the Shift-JIS bytes of the text, e.g. PO,0 becomes
	 * 5 bytes: DC2, P, O, comma, 0.
	 */
	private void buildPreviewCommand() throws IOException {
		byte[] startcmd = "PO,0".getBytes("Shift-JIS");
		mPreviewStartCommand = new byte[startcmd.length + 1];
		System.arraycopy(startcmd, 0, mPreviewStartCommand, 1, startcmd.length);
		mPreviewStartCommand[0] = DC2;
		
		byte[] cancelcmd = "PO,2".getBytes("Shift-JIS");
		mPreviewCancelCommand = new byte[cancelcmd.length + 1];
		System.arraycopy(cancelcmd, 0, mPreviewCancelCommand, 1, cancelcmd.length);
		mPreviewCancelCommand[0] = DC2;
	}
	
	/**
	 * Returns the bytes after the second comma (0x2c), e.g. AB,12,DATA yields DATA; with fewer
	 * than two commas startIndex stays 0 and the whole response is copied.
	 */
	private byte[] getBitmapData(byte[] bitmapData){
		
		int startIndex = 0;
		int cnt = 0;
		for(int i = 0; i < bitmapData.length; i++){
			if(bitmapData[i] == 0x2c) cnt++;
			if(cnt == 2) {
				startIndex = i + 1;
				break;
			}
		}
		
		byte[] byteBmp = new byte[bitmapData.length - startIndex];
		System.arraycopy(bitmapData, startIndex, byteBmp, 0, bitmapData.length - startIndex);
		
		return byteBmp;
	}
	
	/**
	 * Makes opaque white pixels transparent and draws the result over a canvas sized from the
	 * format and its label gaps, optionally with a mount. It then rotates the canvas and, for
	 * BACKWARD printing, turns it upside down, leaving the result in mBitmap.
	 */
	private void drawPaperAndMount(boolean mount, int rotate){
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		
		int[] pixels = new int[w * h];
		Bitmap tmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int x, y;
		int index;
		
		mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		
		for(y = 0; y < h; y++){
			for(x = 0; x < w; x++){
				index = y * w + x;
				// -1 is 0xFFFFFFFF, opaque white; it becomes 0, fully transparent, so only marks
				// on the label cover the paper drawn below.
				if(pixels[index] == -1){
					pixels[index] = 0;
				}
			}
		}
		
		tmp.eraseColor(Color.argb(0, 0, 0, 0));
		tmp.setPixels(pixels, 0, w, 0, 0, w, h);
		mBitmap = tmp;
		
		// Gaps stay 0 without mount. For BACKWARD the left and right gaps are used as given,
		// otherwise they swap sides.
		int lgv = 0;
		int lgr = 0;
		int lgl = 0;
		if( mount ) {
			lgv = mFormat.getLabelGapV();
			PrintDirectionType direction = mFormat.getPrintDirection();
			PrintDirectionType backward = PrintDirectionType.BACKWARD;
			if( direction == backward ) {
				lgl = mFormat.getLabelGapL();
				lgr = mFormat.getLabelGapR();
			} else {
				lgl = mFormat.getLabelGapR();
				lgr = mFormat.getLabelGapL();
			}
		}
		boolean isCurve = mFormat.isCornerRadious();
		
		// The canvas is paperHeight wide and paperWidth tall: e.g. width 400, height 300, gaps V
		// 20, L 10, R 6 printed forward give lgl 6, lgr 10, a 416 by 320 canvas and a label
		// rectangle from (10,10) to (410,310).
		int paperWidth = mFormat.getHeight() + lgv;
		int paperHeight = mFormat.getWidth() + lgr + lgl;
		
		Bitmap drawPaper = Bitmap.createBitmap(paperHeight, paperWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawPaper);
		
		canvas.drawBitmap(drawPaper, 0, 0, null);
		Paint paint = new Paint();
		
		int left = lgr;
		int top = lgv / 2;
		int right = paperHeight - lgl;
		int bottom = paperWidth - lgv / 2;
		RectF oval = new RectF(left, top, right, bottom);
		
		// Fills the canvas with one opaque color, then the label area with white, rounded with
		// radius 30 when the format has a corner radius, then draws black 1-pixel outlines around
		// both.
		if( mount ) {
				paint.setColor(0xFFE0FFFF);
				canvas.drawRect(0, 0, paperHeight, paperWidth, paint);

				paint.setColor(0xFFFFFFFF);
				if( isCurve ) {
					canvas.drawRoundRect(oval, 30.0f, 30.0f, paint);
				} else {
					canvas.drawRect(left, top, right, bottom, paint);
				}

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);

				paint.setColor(0xFF000000);
				canvas.drawRect(0, 0, paperHeight - 1, paperWidth - 1, paint);
				if( isCurve ) {
					canvas.drawRoundRect(oval, 30.0f, 30.0f, paint);
				} else {
					canvas.drawRect(left, top, right - 1, bottom - 1, paint);
				}

		} else {
			// Without mount the canvas equals the format size, so this fills all of it with white.
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(0, 0, mFormat.getWidth(), mFormat.getHeight(), paint);
		}
		
		// The preview is shifted left by (960 - paperHeight) / 2 and down by top; e.g. a 416-wide
		// canvas gives x = -272 and, with lgv 20, y = 10.
		canvas.drawBitmap(mBitmap, -(960 - paperHeight) / 2, top, null);

		if (rotate != 0)
		{
			Matrix matrix = new Matrix();
			// setRotate(360 - rotate) turns 90 into 270 about the center; createBitmap with the
			// matrix returns a new bitmap sized to the rotated bounds.
			matrix.setRotate(360 - rotate, drawPaper.getWidth()/2, drawPaper.getHeight()/2);

			drawPaper = Bitmap.createBitmap(drawPaper, 0, 0, drawPaper.getWidth(), drawPaper.getHeight(), matrix, true);
		}
		
		if(mFormat.getPrintDirection() == PrintDirectionType.BACKWARD){
			Matrix matrix = new Matrix();
			// Scaling by -1 on both axes equals a 180-degree turn, applied after any rotation.
			matrix.preScale(-1, -1);

			drawPaper = Bitmap.createBitmap(drawPaper, 0, 0, drawPaper.getWidth(), drawPaper.getHeight(), matrix, true);
		}
		
		mBitmap = drawPaper;
	}

}
