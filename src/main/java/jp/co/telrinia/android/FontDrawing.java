/*
 * Renders text in black, without antialiasing, onto a fixed-size white bitmap and turns that
 * bitmap's pixels into a printer graphic command. Callers set the font, size, horizontal scale,
 * alignment, wrapping rules, pitches and decorations through the setters, call drawText, read the
 * result with getGraphicCommand, then call recycle. drawText first has SplitLines break the text
 * into lines: at line-feedable characters, at a byte limit in a charset, and optionally at single
 * characters. It then places each line by the vertical and horizontal alignment. A line is drawn
 * in one call when the character pitch is zero and the alignment is not even; otherwise it is
 * drawn one character at a time.
 */
package jp.co.telrinia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;

import jp.co.telrinia.android.smapri.SQLiteLog;
import jp.co.telrinia.smapri.GraphicCommand;
import jp.co.telrinia.smapri.HorizontalAlignmentType;
import jp.co.telrinia.smapri.VerticalAlignmentType;

/**
 * Keeps one canvas for its whole life, and drawText never clears it, so repeated drawText calls
 * paint over each other.
 */
public class FontDrawing
{
	private Bitmap mBitmap;
	private Canvas mCanvas;

	private File mFontFile;
	private Typeface mTypeface;
	private float mTextSize;
	private float mTextScaleX;
	private HorizontalAlignmentType mHorizontalAlignment;
	private VerticalAlignmentType mVerticalAlignment;
	/**
	 * Zero turns the byte limit off in SplitLines; a positive value needs mCharset to be non-null
	 * because getByteCount calls mCharset.newEncoder().
	 */
	private int mMaxByteCountPerLine;
	private Charset mCharset;
	private boolean mCharacterWrap;
	/**
	 * A line may break after any of these characters, and the character stays at the end of the
	 * earlier piece; when empty, only newlines and the byte or character-wrap limits split text.
	 */
	private String mLineFeedableCharacters;
	/**
	 * Extra gap after each character but the last; any nonzero value makes drawText draw per
	 * character.
	 */
	private float mCharacterPitch;
	private float mLineFeedPitch;
	private boolean mUnderline;
	private boolean mStrikethrough;

	public FontDrawing(int width, int height)
	{
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmap);
		// The bitmap starts white once here; drawText only adds black pixels.
		mCanvas.drawColor(Color.WHITE);	

		mFontFile = null;
		mTypeface = null;
		mTextSize = 0;
		mTextScaleX = 1.0f;	
		mHorizontalAlignment = HorizontalAlignmentType.ALIGN_LEFT;
		mVerticalAlignment = VerticalAlignmentType.ALIGN_TOP;
		mMaxByteCountPerLine = 0; 
		mCharset = null;
		mCharacterWrap = false;
		mLineFeedableCharacters = "";
		mCharacterPitch = 0.0f;
		mLineFeedPitch = 0.0f;
		mUnderline = false;
		mStrikethrough = false;		
	}

	public int getWidth()
	{
		return(mBitmap.getWidth());
	}

	public int getHeight()
	{
		return(mBitmap.getHeight());
	}

	public File getFontFile()
	{
		return(mFontFile);
	}

	/**
	 * The font file is stored before the typeface is built from it; the log entry is written only
	 * when logging is on and logLevel is 4.
	 */
	public void setFontFile(File fontFile, boolean isSaveSQLLog, int logLevel, Context context)
	{
		mFontFile = fontFile;
		mTypeface = Typeface.createFromFile(fontFile);
		if(isSaveSQLLog)
		{
			if(logLevel == 4)
			{
				SQLiteLog.iSqlite("Typeface.createFromFile", context);
			}
		}
	}

	public void setTypeFace(Typeface typeface)
	{
		mTypeface = typeface;
	}

	public float getTextSize()
	{
		return(mTextSize);
	}

	public void setTextSize(float textSize)
	{
		mTextSize = textSize;
	}

	public float getTextScaleX()
	{
		return(mTextScaleX);
	}

	public void setTextScaleX(float textScaleX)
	{
		mTextScaleX = textScaleX;
	}

	public HorizontalAlignmentType getHorizontalAlignment()
	{
		return(mHorizontalAlignment);
	}

	public void setHorizontalAlignment(HorizontalAlignmentType horizontalAlignment)
	{
		mHorizontalAlignment = horizontalAlignment;
	}

	public VerticalAlignmentType getVerticalAlignment()
	{
		return(mVerticalAlignment);
	}

	public void setVerticalAlignment(VerticalAlignmentType verticalAlignment)
	{
		mVerticalAlignment = verticalAlignment;
	}

	public int getMaxByteCountPerLine()
	{
		return(mMaxByteCountPerLine);
	}

	public Charset getCharset()
	{
		return(mCharset);
	}

	/**
	 * Both values are set together because getByteCount uses the charset whenever the limit is
	 * positive.
	 */
	public void setMaxByteCountPerLine(int maxByteCountPerLine, Charset charset)
	{
		mMaxByteCountPerLine = maxByteCountPerLine;
		mCharset = charset;
	}

	public boolean getCharacterWrap()
	{
		return(mCharacterWrap);
	}

	public void setCharacterWrap(boolean characterWrap)
	{
		mCharacterWrap = characterWrap;
	}

	public String getLineFeedableCharacters()
	{
		return(mLineFeedableCharacters);
	}

	public void setLineFeeableCharacters(String lineFeedableCharacters)
	{
		mLineFeedableCharacters = lineFeedableCharacters;
	}

	public float getCharacterPitch()
	{
		return(mCharacterPitch);
	}

	public void setCharacterPitch(float characterPitch)
	{
		mCharacterPitch = characterPitch;
	}

	public float getLineFeedPitch()
	{
		return(mLineFeedPitch);
	}

	public void setLineFeedPitch(float lineFeedPitch)
	{
		mLineFeedPitch = lineFeedPitch;
	}

	public boolean getUnderline()
	{
		return(mUnderline);
	}

	public void setUnderline(boolean underline)
	{
		mUnderline = underline;
	}

	public boolean getStrikethrough()
	{
		return(mStrikethrough);
	}

	public void setStrikethrough(boolean strikethrough)
	{
		mStrikethrough = strikethrough;
	}

	/**
	 * Draws nothing until a typeface is set and both size and horizontal scale are positive.
	 */
	public void drawText(String text)
	{
		if (mTypeface == null || mTextSize <= 0.0f || mTextScaleX <= 0.0f)
		{
			return;
		}
		
		Paint paint = new Paint();
		paint.setTypeface(mTypeface);
		paint.setTextSize(mTextSize);
		paint.setAntiAlias(false);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Align.LEFT);
		
		// Ascent and font spacing are read before the scale is applied, since scaleX changes only
		// widths; SplitLines then measures with the scale already set.
		float ascent = paint.ascent();	// ascentは負値。先頭行のベースラインは -ascent
		float fontSpacing = paint.getFontSpacing();
		paint.setTextScaleX(mTextScaleX);
		String[] lines = SplitLines(text, paint);

		// Example: 3 lines, font spacing 24 and line feed pitch 4 give 24*3 + 4*2 = 80.
		float heightSum = (float)(fontSpacing * lines.length) + (float)(mLineFeedPitch * (lines.length - 1));	// 全行の高さ

		float y = -ascent;	
		switch(mVerticalAlignment)
		{
		case ALIGN_TOP:
			break;
		case ALIGN_CENTER:
			// Clamped at zero so text taller than the bitmap stays top-aligned; e.g. height 100
			// and heightSum 80 move the first baseline down by 10.
			y += Math.max(0, (float)((float)(mBitmap.getHeight() - heightSum) / (float)2));
			break;
		case ALIGN_BOTTOM:
			y += Math.max(0, (float)((float)(mBitmap.getHeight() - heightSum)));
			break;
		}

		for (String line : lines)
		{
			int count = line.length();
			if (count > 0)
			{
				// Restores the scale because the underline step below stretches it for the
				// previous line.
				paint.setTextScaleX(mTextScaleX);

				float x;
				if(mCharacterPitch == 0.0f && mHorizontalAlignment != HorizontalAlignmentType.ALIGN_EVEN)	
				{
					// 各端揃え
					paint.setUnderlineText(mUnderline);
					paint.setStrikeThruText(mStrikethrough);
					float widthSum = paint.measureText(line);
					switch(mHorizontalAlignment)
					{
					case ALIGN_LEFT:
						x = 0;
						break;
					case ALIGN_CENTER:
						// Not clamped, so a line wider than the bitmap starts at a negative x.
						x = (float)((float)(mBitmap.getWidth() - widthSum) / (float)2);
						break;
					case ALIGN_RIGHT:
						x = (float)(mBitmap.getWidth() - widthSum);
						break;
					default:
						x = 0;
						break;
					}
					mCanvas.drawText(line, x, y, paint);
				}
				else
				{
					// 各文字印字
					paint.setUnderlineText(false);								// 下線は抽象的に行を渡して、一括して作った方良い
					paint.setStrikeThruText(false);
					float[] widths = new float[count];
					paint.getTextWidths(line, widths);
					
					float widthSum = 0;
					// validCount is the index just past the last glyph with nonzero width, so
					// zero-width slots at the end add no pitch; e.g. widths [10,12,0] give
					// widthSum 22 and validCount 2.
					int validCount = 0;	// getTextWidthで正確な文字数を算出(=length()だと代理ペア文字は２カウントになることがある
					for(int i=0; i<count; i++)
					{
						if (widths[i] != 0)
						{
							widthSum += widths[i];
							validCount = i + 1;
						}
					}
					// Example: widthSum 30, validCount 3 and pitch 2 give 30 + 2*2 = 34.
					float pitchedWidthSum = widthSum + (float)(validCount-1) * mCharacterPitch;		// 文字ピッチ加算（有効文字数分の１－行末の文字ピッチは移動しない)

					float x0 = 0.0f;	// 先頭文字のｘ座標
					float adjustedCharacterPitch;	// 文字単位均等割付時の文字ピッチ (adjustedCharacterPichで描画、下線のテキストスケーリングに利用)
					switch(mHorizontalAlignment)
					{
					case ALIGN_LEFT:
						adjustedCharacterPitch = mCharacterPitch;
						break;
					case ALIGN_CENTER:
						x0 = (float)((float)(mBitmap.getWidth() - pitchedWidthSum) / (float)2);
						adjustedCharacterPitch = mCharacterPitch;
						break;
					case ALIGN_RIGHT:
						x0 = (float)(mBitmap.getWidth() - pitchedWidthSum);
						adjustedCharacterPitch = mCharacterPitch;
						break;
					case ALIGN_EVEN:
						// A single character cannot be spread out, so it is centred instead.
						if(validCount == 1)
						{
							x0 = (float)((float)(mBitmap.getWidth() - pitchedWidthSum) / (float)2);
							adjustedCharacterPitch = mCharacterPitch;
						}	
						else
						{
							x0 = 0.0f;
							// The gap is chosen so the last glyph ends at the right edge, but
							// never below the set pitch; e.g. width 100, widthSum 40 and
							// validCount 4 give 60/3 = 20.
							adjustedCharacterPitch = Math.max((float)(mBitmap.getWidth() - widthSum) / (float)(validCount - 1), mCharacterPitch);
						}
						
						break;
					default:
						x0 = (float)0.0;
						adjustedCharacterPitch = mCharacterPitch;
						break;
					}

					x = x0;
					// Steps by code point: a surrogate pair is drawn with one call, and its
					// advance adds both slot widths.
					for (int i = 0; i < count; )
					{
						boolean isSurrogatePair = false;
						if(i + 1 < count)
						{
							isSurrogatePair = Character.isSurrogatePair(line.charAt(i), line.charAt(i+1));	
						}
						if(isSurrogatePair)
						{
							mCanvas.drawText(line, i, i+2, x, y, paint);
						}
						else
						{
							mCanvas.drawText(line, i, i+1, x, y, paint);				
						}

						float x2;
						if (isSurrogatePair)
						{
							x2 = (float)(widths[i] + widths[i+1] + adjustedCharacterPitch + x);	
						}
						else
						{
							x2 = (float)(widths[i] + adjustedCharacterPitch + x);
						}
						x = x2;
						if (isSurrogatePair)	
						{
							i+=2;
						}
						else
						{
							i++;
						}
					}
					
					// The loop also added a pitch after the last glyph, so it is taken back to
					// find where the text ends.
					float x1 = x - adjustedCharacterPitch;
					//----------------------------------------------------------------------------------------------------------------------------------
					// 下線取り消し線
					//----------------------------------------------------------------------------------------------------------------------------------
					if (mUnderline || mStrikethrough)
					{
						String underlineString = new String();
						for (int i=0; i<count; i++)
						{
							underlineString += " ";
						}
						{
							float underlineWidthSum = paint.measureText(underlineString);

							// Sets the scale so that count spaces span exactly x0 to x1; e.g.
							// spaces measuring 50 over a span of 100 at scale 1 give scale 2.
							paint.setTextScaleX(mTextScaleX * (x1 - x0) / underlineWidthSum);

							paint.setUnderlineText(mUnderline);
							paint.setStrikeThruText(mStrikethrough);
							mCanvas.drawText(underlineString, x0, y, paint);
						}
					}
				}
			}
			// Runs for empty lines too, so blank lines still take up height.
			y += (mLineFeedPitch + fontSpacing);
		}
	}

	/**
	 * Reads the bitmap row by row into one reused buffer and passes each ARGB pixel to the command
	 * builder; must be called before recycle.
	 */
	public byte[] getGraphicCommand() throws IOException
	{
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		GraphicCommand graphicCommand = new GraphicCommand(width, height);

		int[] pixels = new int[width];
		for (int y = 0; y < height; y++)
		{
			mBitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++)
			{
				graphicCommand.setPixel(x, y, pixels[x]);
			}
		}
		return(graphicCommand.getCommand());
	}

	public void recycle()
	{
		mBitmap.recycle();
	}

	public boolean isRecycled()
	{
		return(mBitmap.isRecycled());
	}

	private String[] SplitLines(String text, Paint paint)
	{
		ArrayList<String> resultLines = new ArrayList<String>();

		// CRLF is changed first, so it yields one break rather than two.
		text = text.replace("\r\n", "\n");
		text = text.replace((char)13, (char)10);
		// split drops trailing empty strings, so trailing newlines add no lines; empty text still
		// gives one empty line.
		String[] lines = text.split("\n");
		
		String lineFeeableCharacters = (mLineFeedableCharacters == null) ? "" : mLineFeedableCharacters;	// 改行可能文字の指定が無くても空でSplitできる

		for (String line : lines)
		{
			if (line.length() <= 0)
			{
				resultLines.add(line);
				continue;
			}

			// Each pass emits one piece and removes it from the front of the line.
			while (line.length() > 0)
			{
				String aword = "";
				boolean fit = true;

				// The first word is always taken without measuring, so each pass takes at least
				// one word; joining stops at the first word that does not fit.
				for (int index = 0; index < line.length() && fit; )	// 改行可能文字までの単語を、行に収まる限り連結する
				{
					// Finds the nearest occurrence of any line-feedable character from index; e.g.
					// characters " ," with "ab,c d" at index 0 give word "ab,".
					int nextindex = -1;
					char targetCharArray[] = lineFeeableCharacters.toCharArray();
					for(char lineFeeableChar : targetCharArray)
					{
						int newindex = line.indexOf(lineFeeableChar, index);
						if(newindex >= 0)
						{
							if(nextindex >= 0)
							{
								newindex = Math.min(nextindex, newindex);
							}
							nextindex = newindex;
						}
					}

					String word;
					if(nextindex >= 0)
					{
						word = line.substring(index, nextindex + 1);
						index = nextindex + 1;
					}
					else
					{
						word = line.substring(index);
						index = line.length();
					}

					if (aword.length() > 0)
					{
						String trialStr = aword + word;

						int countt = trialStr.length();

						if (mMaxByteCountPerLine > 0)
						{
							int trialCount = getByteCount(trialStr);

							if (mMaxByteCountPerLine < trialCount)
							{
								fit = false;
							}
						}

						float widthSum;
						if (mCharacterPitch == 0)	// 通常計算
						{
							widthSum = paint.measureText(trialStr);
						}
						else						// 文字ピッチ加算及び測定位置逐次更新
						{
							float[] widths = new float[countt];
							paint.getTextWidths(trialStr, widths);
							widthSum = 0;
							for (int i=0; i<countt; i++)
							{
								if (widths[i] != 0)
								{
									widthSum += widths[i];
								}
							}
							// Unlike drawText, every char slot here counts toward the pitch,
							// surrogate halves included.
							widthSum += (float)(countt - 1) * mCharacterPitch;	// 文字ピッチ加算（文字数分の１－行末は加算しない)
						}

						if (mBitmap.getWidth() < widthSum)
						{
							fit = false;
						}
					}
					if (fit)
					{
						aword += word;
					}
				}

				if (mMaxByteCountPerLine > 0)
				{
					int aWordCount = getByteCount(aword);

					// Keeps the longest prefix within the limit, but at least one char; e.g. limit
					// 4 with "abcdef" in a one-byte charset fails at "abcde" and keeps "abcd".
					if (mMaxByteCountPerLine < aWordCount)
					{
						int count = aword.length();
						for (int index = 0; index < count; index++)
						{
							String trialStr = aword.substring(0, index + 1);
							int trialCount = getByteCount(trialStr);

							if (mMaxByteCountPerLine < trialCount)
							{
								int x = Math.max(index, 1);
								aword = aword.substring(0, x);
								break;
							}
						}
					}	
				}

				if (mCharacterWrap && aword.length() > 0)	// 文字単位で折り返す
				{
					int width = mBitmap.getWidth();
					int breakMeasruredTextIndex = -1;

					if (mCharacterPitch == 0)	// 通常計算
					{
						// breakText returns how many chars fit; when all fit it returns the full
						// length and the piece is unchanged.
						breakMeasruredTextIndex = paint.breakText(aword, true, width, null);
					}
					else						// 文字ピッチ加算及び測定位置逐次更新
					{
						float widthSum = 0;
						int countt = aword.length();
						float[] widths = new float[countt];
						paint.getTextWidths(aword, widths);

						// Stops at the first character whose right edge passes the width; if none
						// does, the index stays -1 and nothing is cut.
						for(int i=0; i<countt && breakMeasruredTextIndex < 0; )
						{
							widthSum += widths[i];
							if (width < widthSum)
							{
								breakMeasruredTextIndex = i;
							}
							else
							{
								widthSum += mCharacterPitch;
							}

							boolean isSurrogatePair = false;
							if(i + 1 < countt)
							{
								isSurrogatePair = Character.isSurrogatePair(aword.charAt(i), aword.charAt(i+1));	
							}
							if(isSurrogatePair)
							{
								i += 2;
							}
							else
							{
								i += 1;
							}
						}
					}

					if(breakMeasruredTextIndex >= 0)
					{
						// 先頭の１文字（代理ペアなら２char）は必ず残す
						boolean isSurrogatePair = (aword.length() > 1) ? Character.isSurrogatePair(aword.charAt(0), aword.charAt(1)) : false;
						// At least one character, or a whole surrogate pair, is kept so the loop
						// always consumes text and ends.
						aword = aword.substring(0, (isSurrogatePair) ? Math.max(breakMeasruredTextIndex, 2) : Math.max(breakMeasruredTextIndex, 1));
					}
				}
				resultLines.add(aword);
				line = line.substring(aword.length());
			}
		}

		String[] resultLinesArray = new String[0];

		resultLinesArray = resultLines.toArray(resultLinesArray);

		return(resultLinesArray);
	}

	/**
	 * Requires mCharset to be set. Replaces each code point the charset cannot encode with '?'
	 * ('??' for a surrogate pair), then returns the encoded length in bytes; e.g. "aé" in UTF-8
	 * gives 3.
	 */
	public int getByteCount(String text)
	{
		char[] charArray = text.toCharArray();
		CharsetEncoder charsetEncoder = mCharset.newEncoder();
		StringBuffer stringBuffer = new StringBuffer(charArray.length);

		for (int i=0; i<charArray.length; )	// 代理ペアは２charまとめて変換可否を判定し、変換できない文字は'?'に置き換える
		{
			boolean isSurrogatePair;
			if(i + 1 < charArray.length)
			{
				isSurrogatePair = Character.isSurrogatePair(charArray[i], charArray[i+1]);	
			}
			else
			{
				isSurrogatePair = false;
			}
			
			String tempString;
			if(isSurrogatePair)
			{
				tempString = new String(charArray, i, 2);
			}
			else
			{
				tempString = new String(charArray, i, 1);
			}

			if (charsetEncoder.canEncode(tempString))
			{
				stringBuffer.append(tempString);
			}
			else
			{
				stringBuffer.append('?');
				if(isSurrogatePair)
				{
					stringBuffer.append('?');
				}
			}

			if(isSurrogatePair)
			{
				i+=2;
			}
			else
			{
				i++;
			}
		}

		String textStr = stringBuffer.toString();

		// limit of the encoded buffer is the number of bytes produced.
		return(mCharset.encode(textStr).limit());
	}
}
