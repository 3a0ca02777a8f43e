/*
 * ModuleRecognizer chains three models into one shelf-analysis pipeline. A localizer finds boxes
 * in a bitmap. When product recognition is configured, a feature extractor turns the product boxes
 * into descriptors, and a recognizer matches those descriptors to SKUs. Settings collects the
 * model and recognizer choices, and getModuleRecognizer builds the instance off the caller's
 * thread after checking that the SDK is initialized. process links the stages as futures and
 * merges shelves (sorted top-down), labels and products into one list. dispose marks the instance
 * destroyed at once, then frees the models on a separate thread once it holds the locks that the
 * processing stages use.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import com.zebra.ai.vision.entity.Entity;
import com.zebra.ai.vision.entity.ShelfEntity;
import com.zebra.ai.vision.internal.detector.LabelEntityImpl;
import com.zebra.ai.vision.internal.detector.ProductEntityImpl;
import com.zebra.ai.vision.internal.detector.ShelfEntityImpl;
import com.zebra.ai.vision.internal.utils.ZLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import bootstrap.CharCodec;
import app.bootstrap.CharCursor;
import bootstrap.KeySource;
import bootstrap.KeyedDecoder;
import bootstrap.MaskDecoder;
import bootstrap.MaskSource;
import bootstrap.OffsetDecoder;
import bootstrap.SaltSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.SeedMixer;
import bootstrap.SeedSource;
import bootstrap.ShiftDecoder;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;
import bootstrap.TextDecoder;

/*
 * ModuleRecognizer class detects Product type, Price label and shelf location
 * from the input image data.
 */
public class ModuleRecognizer implements Detector<List<Entity>> {
  /**
   * Assigned once in the static initializer below and passed as the tag to every ZLog call in this
   * class.
   */
  private static String TAG = "";
  /**
   * Non-null whenever construction succeeds, because the constructor throws unless localizer
   * settings are present.
   */
  private final Localizer localizer;
  /**
   * featureExtractor and recognizer are either both loaded or both null; process requires both to
   * be non-null before it attempts recognition.
   */
  private final FeatureExtractor featureExtractor;
  private final Recognizer recognizer;
  private Executor executor;
  /**
   * process holds this lock only while it builds the detection chain, not while the chain runs;
   * the dispose thread takes it first.
   */
  private final ReentrantLock moduleRecognizerLock = new ReentrantLock(); // Ensure dispose method has
                                                               // completed
  private final ReentrantLock processingLock = new ReentrantLock(); // Ensures process is not called in dispose method is
                                                                    // currently executing
  private final ReentrantLock lastDetectLock = new ReentrantLock(); // Ensures action is done on the current lastDetect
  /**
   * Holds the chain returned by the latest process call; it is passed to
   * AIVisionSDKException.isCompleted before the next detection starts.
   */
  private CompletableFuture<?> lastDetectionFuture = null;
  /**
   * Set only by dispose and never cleared; it is checked before a detection starts and again at
   * the start of each stage.
   */
  private AtomicBoolean isInstanceDestroyed = new AtomicBoolean(false);

  // Decodes the log tag
  static {
    // The short cast keeps 16 bits of the mixed seed; each character then gets the seed plus its
    // own position added to its codec value.
    short tagSeed = (short) (SeedMixer.value() ^ 0x4870);
    // Capacity is 16, so the cursor must yield no more than 16 codes or the store below goes out
    // of bounds.
    int[] tagCodes = new int[16];
    CharCursor tagCursor = new CharCursor("");
    int tagCount = 0;
    while (tagCursor.hasNext()) {
      int c = tagCursor.next();
      CharCodec codec = CharCodec.of(c);
      tagCodes[tagCount] = codec.toChar(tagSeed + tagCount + codec.toValue(c));
      tagCount++;
    }
    // Only the first tagCount entries are used, so unused slots in the buffer never reach the
    // string.
    TAG = new String(tagCodes, 0, tagCount);
  }

  /**
   * Constructor for ModuleRecognizer objects. All required models will be loaded
   * within this method. If for any reason these models could not be loaded, the
   * constructor will fail with exception.
   *
   * @param settings ModuleRecognizer.Settings object which has model filenames.
   * @param executor Executor to be used to complete the getModuleRecognizer
   *                 future task.
   */
  private ModuleRecognizer(ModuleRecognizer.Settings settings, final Executor executor)
      throws InvalidInputException, IOException {
    // Rejects a null settings object before any model is loaded.
    if (settings == null) {
      throw new InvalidInputException(StringDecoder.decode("", (short) (SeedMixer.value() ^ 0x353b)));
    }
    // Localizer settings are mandatory; without them the else branch throws and nothing is loaded.
    if (settings.localizerSettings != null) {
      // Builds a log prefix one code at a time: each cursor code is mapped through its CharCodec
      // and reduced by the seed XORed with the code's position.
      short locSeed = (short) (StateMixer.value() ^ 0xffffe899);
      int[] locCodes = new int[35];
      CharCursor locCursor = new CharCursor("");
      int locCount = 0;
      while (locCursor.hasNext()) {
        int c = locCursor.next();
        CharCodec codec = CharCodec.of(c);
        locCodes[locCount] = codec.toChar(codec.toValue(c) - (locSeed ^ locCount));
        locCount++;
      }
      ZLog.i(TAG, new String(locCodes, 0, locCount) + settings.localizerSettings.modelName);
      // join blocks this thread until the localizer factory future finishes; passing a null
      // executor leaves that future's completion to the factory's default.
      this.localizer = (Localizer) Localizer.getLocalizer(settings.localizerSettings, null).join();
      ZLog.i(TAG, TextDecoder.decodePair("", (short) (SeedGenerator.value() ^ 0xffffaaab), (short) (SeedGenerator.value() ^ 0xffff8fe7)));
      // True only after one of the Settings.enableProductRecognition methods has succeeded;
      // otherwise the else branch leaves both recognition models null.
      if (settings.isProductRecognitionEnabled()) {
        if (null == settings.featureExtractorSettings) {
          throw new InvalidInputException(KeyedDecoder.decode("", (short) (SeedSource.value() ^ 0xffffb571), (short) (SeedSource.value() ^ 0xffff8c7d)));
        }
        short featSeed = (short) (SeedGenerator.value() ^ 0xffff843f);
        short featStep = (short) (SeedGenerator.value() ^ 0xffffe6f8);
        int[] featCodes = new int[42];
        CharCursor featCursor = new CharCursor("");
        int featCount = 0;
        while (featCursor.hasNext()) {
          int c = featCursor.next();
          CharCodec codec = CharCodec.of(c);
          int value = codec.toValue(c);
          // The per-position key mixes a shared table entry (cycled with a modulo over its length)
          // with the seed and a position-scaled step.
          featCodes[featCount] = codec.toChar((StringDecoder.table[featCount % StringDecoder.table.length] ^ featSeed + featSeed + featCount * featStep) + value);
          featCount++;
        }
        ZLog.i(TAG, new String(featCodes, 0, featCount) + settings.featureExtractorSettings.modelName);
        // Loaded only after the localizer succeeds, so a failure here leaves the localizer loaded
        // but unreferenced, because the constructor throws.
        this.featureExtractor = (FeatureExtractor) FeatureExtractor.getFeatureExtractor(settings.featureExtractorSettings, null).join();
        short featDoneSeed = (short) (KeySource.value() ^ 0x649b);
        int[] featDoneCodes = new int[29];
        CharCursor featDoneCursor = new CharCursor("");
        int featDoneCount = 0;
        while (featDoneCursor.hasNext()) {
          int c = featDoneCursor.next();
          CharCodec codec = CharCodec.of(c);
          featDoneCodes[featDoneCount] = codec.toChar(codec.toValue(c) - (featDoneSeed + featDoneCount));
          featDoneCount++;
        }
        ZLog.i(TAG, new String(featDoneCodes, 0, featDoneCount));
        // Index settings are checked before database settings; the enable methods always null the
        // other kind, so at most one of the two is set.
        if (settings.recognizerSettingsIndex != null) {
          ZLog.i(TAG, ShiftDecoder.decodePair("", (short) (SeedSource.value() ^ 0xffffdd0d), (short) (SeedSource.value() ^ 0xffffe301)) + settings.recognizerSettingsIndex.indexFilename);
          this.recognizer = (Recognizer) Recognizer.getRecognizer(settings.recognizerSettingsIndex, null).join();
        } else if (settings.recognizerSettingsDb != null) {
          ZLog.i(TAG, TextDecoder.decode("", (short) (SeedMixer.value() ^ 0x3728)) + settings.recognizerSettingsDb.dbSource);
          this.recognizer = (Recognizer) Recognizer.getRecognizer(settings.recognizerSettingsDb, null).join();
        } else {
          // Reached when recognition is flagged on but neither recognizer kind is set; the message
          // is built from two seeds and thrown as InvalidInputException.
          short dbSeed = (short) (KeySource.value() ^ 0x68c2);
          short dbOffset = (short) (KeySource.value() ^ 0x1be5);
          int[] dbCodes = new int[73];
          CharCursor dbCursor = new CharCursor("");
          int dbCount = 0;
          while (dbCursor.hasNext()) {
            int c = dbCursor.next();
            CharCodec codec = CharCodec.of(c);
            dbCodes[dbCount] = codec.toChar(dbSeed + dbCount + codec.toValue(c) + dbOffset);
            dbCount++;
          }
          throw new InvalidInputException(new String(dbCodes, 0, dbCount));
        }
        // Logged only after both the feature extractor and the recognizer have loaded.
        short recSeed = (short) (MaskSource.value() ^ 0xffffb5c4);
        int[] recCodes = new int[23];
        CharCursor recCursor = new CharCursor("");
        int recCount = 0;
        while (recCursor.hasNext()) {
          int c = recCursor.next();
          CharCodec codec = CharCodec.of(c);
          recCodes[recCount] = codec.toChar((recSeed ^ recCount) + codec.toValue(c));
          recCount++;
        }
        ZLog.i(TAG, new String(recCodes, 0, recCount));
      } else {
        // Recognition is disabled, so the models stay null, and process later emits products
        // without SKU lists.
        short offSeed = (short) (MaskSource.value() ^ 0xffffe4ad);
        short offShift = (short) (MaskSource.value() ^ 0xffff9a76);
        int[] offCodes = new int[66];
        CharCursor offCursor = new CharCursor("");
        int offCount = 0;
        while (offCursor.hasNext()) {
          int c = offCursor.next();
          CharCodec codec = CharCodec.of(c);
          offCodes[offCount] = codec.toChar(codec.toValue(c) - (offSeed + offCount) - offShift);
          offCount++;
        }
        ZLog.i(TAG, new String(offCodes, 0, offCount));
        this.featureExtractor = null;
        this.recognizer = null;
      }
      // The executor is stored only on the path where loading succeeded.
      this.executor = executor;
    } else {
      // No localizer settings: the message is built with a position-scaled step XORed with the
      // seed, then thrown.
      short noLocSeed = (short) (SaltSource.value() ^ 0x5bf4);
      short noLocStep = (short) (SaltSource.value() ^ 0x5d6d);
      int[] noLocCodes = new int[48];
      CharCursor noLocCursor = new CharCursor("");
      int noLocCount = 0;
      while (noLocCursor.hasNext()) {
        int c = noLocCursor.next();
        CharCodec codec = CharCodec.of(c);
        noLocCodes[noLocCount] = codec.toChar(codec.toValue(c) - (noLocCount * noLocStep ^ noLocSeed));
        noLocCount++;
      }
      throw new InvalidInputException(new String(noLocCodes, 0, noLocCount));
    }
  }

  /**
   * Get ModuleRecognizer object which can be used to perform shelf recognition.
   *
   * @param settings ModuleRecognizer.Settings object which has Product, Price and
   *                 Shelf detection model details.
   * @param executor Executor to be used to complete the getModuleRecognizer
   *                 future task.
   */
  public static CompletableFuture<ModuleRecognizer> getModuleRecognizer(ModuleRecognizer.Settings settings,
      final Executor executor)
      throws InvalidInputException, AIVisionSDKSNPEException, AIVisionSDKLicenseException, AIVisionSDKModelException,
      AIVisionSDKException {
    // Builds the message used by the null check below; the key is seed plus position minus a
    // second offset.
    short checkSeed = (short) (SaltSource.value() ^ 0x296a);
    short checkOffset = (short) (SaltSource.value() ^ 0x19d0);
    int[] checkCodes = new int[45];
    CharCursor checkCursor = new CharCursor("");
    int checkCount = 0;
    while (checkCursor.hasNext()) {
      int c = checkCursor.next();
      CharCodec codec = CharCodec.of(c);
      checkCodes[checkCount] = codec.toChar(checkSeed + checkCount + codec.toValue(c) - checkOffset);
      checkCount++;
    }
    // A null settings object fails synchronously here, before any async work is scheduled.
    InvalidInputException.nullCheck(settings, new String(checkCodes, 0, checkCount));
    // The SDK must be initialized first; otherwise an AIVisionSDKException is thrown
    // synchronously.
    if (AIVisionSDK.IsSDKInitialized()) {
      // Both the localizer settings and their model name must be non-null, which the constructor
      // alone does not check for the name.
      if ((null != settings.localizerSettings) && (null != settings.localizerSettings.modelName)) {
        // supplyAsync with no executor runs the constructor, and so all model loading, on the
        // common ForkJoinPool rather than the caller's thread.
        CompletableFuture<ModuleRecognizer> future = CompletableFuture.supplyAsync(() -> {
          // A Supplier cannot throw checked exceptions, so the types rethrown as-is below must be
          // unchecked; IOException is checked and is therefore wrapped.
          try {
            return new ModuleRecognizer(settings, executor);
          } catch (final AIVisionSDKModelException e) {
            short modelSeed = (short) (MaskSource.value() ^ 0xffffe7e7);
            int[] modelCodes = new int[27];
            CharCursor modelCursor = new CharCursor("");
            int modelCount = 0;
            while (modelCursor.hasNext()) {
              int c = modelCursor.next();
              CharCodec codec = CharCodec.of(c);
              modelCodes[modelCount] = codec.toChar(modelSeed + modelSeed + modelCount + codec.toValue(c));
              modelCount++;
            }
            ZLog.e(TAG, new String(modelCodes, 0, modelCount) + e.getMessage());
            throw e;
          } catch (final AIVisionSDKLicenseException e) {
            ZLog.e(TAG, ShiftDecoder.decodePair("", (short) (StateMixer.value() ^ 0xffffb6ea), (short) (StateMixer.value() ^ 0xffffc313)) + e.getMessage());
            throw e;
          } catch (final AIVisionSDKSNPEException e) {
            ZLog.e(TAG, StringDecoder.decodeMessage("", (short) (KeySource.value() ^ 0x2fde)) + e.getMessage());
            throw e;
          } catch (final AIVisionSDKException e) {
            short sdkSeed = (short) (SaltSource.value() ^ 0x351d);
            short sdkStep = (short) (SaltSource.value() ^ 0x4f9e);
            int[] sdkCodes = new int[22];
            CharCursor sdkCursor = new CharCursor("");
            int sdkCount = 0;
            while (sdkCursor.hasNext()) {
              int c = sdkCursor.next();
              CharCodec codec = CharCodec.of(c);
              int value = codec.toValue(c);
              sdkCodes[sdkCount] = codec.toChar((StringDecoder.table[sdkCount % StringDecoder.table.length] ^ sdkSeed + sdkSeed + sdkCount * sdkStep) + value);
              sdkCount++;
            }
            ZLog.e(TAG, new String(sdkCodes, 0, sdkCount) + e.getMessage());
            throw e;
          } catch (final IOException e) {
            short ioSeed = (short) (MaskSource.value() ^ 0xffff829b);
            short ioStep = (short) (MaskSource.value() ^ 0xffffc908);
            int[] ioCodes = new int[13];
            CharCursor ioCursor = new CharCursor("");
            int ioCount = 0;
            while (ioCursor.hasNext()) {
              int c = ioCursor.next();
              CharCodec codec = CharCodec.of(c);
              ioCodes[ioCount] = codec.toChar(codec.toValue(c) - (StringDecoder.table[ioCount % StringDecoder.table.length] ^ ioCount * ioStep + ioSeed));
              ioCount++;
            }
            ZLog.e(TAG, new String(ioCodes, 0, ioCount) + e.getMessage());
            throw new AIVisionSDKException(e);
          } catch (final RuntimeException e) {
            short runtimeSeed = (short) (SeedSource.value() ^ 0xffffdb6e);
            int[] runtimeCodes = new int[18];
            CharCursor runtimeCursor = new CharCursor("");
            int runtimeCount = 0;
            while (runtimeCursor.hasNext()) {
              int c = runtimeCursor.next();
              CharCodec codec = CharCodec.of(c);
              runtimeCodes[runtimeCount] = codec.toChar(codec.toValue(c) - (runtimeSeed ^ runtimeCount));
              runtimeCount++;
            }
            ZLog.e(TAG, new String(runtimeCodes, 0, runtimeCount) + e.getMessage());
            throw e;
          } catch (final Exception e) {
            short errorSeed = (short) (KeySource.value() ^ 0x2b31);
            int[] errorCodes = new int[11];
            CharCursor errorCursor = new CharCursor("");
            int errorCount = 0;
            while (errorCursor.hasNext()) {
              int c = errorCursor.next();
              CharCodec codec = CharCodec.of(c);
              errorCodes[errorCount] = codec.toChar(codec.toValue(c) - (errorSeed + errorSeed + errorSeed + errorCount));
              errorCount++;
            }
            ZLog.e(TAG, new String(errorCodes, 0, errorCount) + e.getMessage());
            short wrapSeed = (short) (SeedSource.value() ^ 0xffffd21c);
            int[] wrapCodes = new int[33];
            CharCursor wrapCursor = new CharCursor("");
            int wrapCount = 0;
            while (wrapCursor.hasNext()) {
              int c = wrapCursor.next();
              CharCodec codec = CharCodec.of(c);
              wrapCodes[wrapCount] = codec.toChar(wrapSeed + wrapCount + codec.toValue(c));
              wrapCount++;
            }
            throw new RuntimeException(new String(wrapCodes, 0, wrapCount), e);
          }
        });

        // With an executor, a pass-through stage returns the same instance but completes on that
        // executor; with null, the supplyAsync future is returned unchanged.
        return (executor != null) ? future.thenApplyAsync(recognizer -> recognizer, executor) : future;
      } else {
        // Missing localizer settings or model name throws synchronously instead of through the
        // future.
        short localizerSeed = (short) (MaskSource.value() ^ 0xffffca7d);
        int[] localizerCodes = new int[54];
        CharCursor localizerCursor = new CharCursor("");
        int localizerCount = 0;
        while (localizerCursor.hasNext()) {
          int c = localizerCursor.next();
          CharCodec codec = CharCodec.of(c);
          localizerCodes[localizerCount] = codec.toChar(codec.toValue(c) - (StringDecoder.table[localizerCount % StringDecoder.table.length] ^ localizerSeed + localizerCount));
          localizerCount++;
        }
        throw new InvalidInputException(new String(localizerCodes, 0, localizerCount));
      }
    } else {
      // Reached when the SDK is not initialized; the key mixes a cycled table entry with twice the
      // seed plus the position.
      short initSeed = (short) (KeySource.value() ^ 0x356d);
      int[] initCodes = new int[32];
      CharCursor initCursor = new CharCursor("");
      int initCount = 0;
      while (initCursor.hasNext()) {
        int c = initCursor.next();
        CharCodec codec = CharCodec.of(c);
        int value = codec.toValue(c);
        initCodes[initCount] = codec.toChar((StringDecoder.table[initCount % StringDecoder.table.length] ^ initSeed + initSeed + initCount) + value);
        initCount++;
      }
      throw new AIVisionSDKException(new String(initCodes, 0, initCount));
    }
  }

  /**
   * Detect an array of entities that includes Products, Price Labels and Shelves
   * from the given bitmap.
   *
   * @param imageData ImageData object which includes the bitmap image data to run
   *                  the inferencing.
   * @return CompletableFuture which holds the list of entities.
   */
  @Override
  public CompletableFuture<List<Entity>> process(ImageData imageData) throws AIVisionSDKException {
    // A null image or bitmap is rejected synchronously, before any lock is taken.
    if (null == imageData) {
      throw new AIVisionSDKException(MaskDecoder.decode("", (short) (MaskSource.value() ^ 0xffff974b)));
    }
    Bitmap bitmapImage = imageData.getBitmap();
    if (bitmapImage == null) {
      throw new AIVisionSDKException(TextDecoder.decodeText("", (short) (KeySource.value() ^ 0x29d8)));
    }
    // This check happens without a lock, so a dispose that races past it is caught by the
    // per-stage checks below.
    if (!isInstanceDestroyed.get()) {
      CompletableFuture<List<Entity>> detectionFuture;
      // Held across the whole chain setup so that the previous-future check and the assignment of
      // the new future form one step.
      lastDetectLock.lock();
      try {
        // The previous detection future is checked before a new one is started.
        AIVisionSDKException.isCompleted(lastDetectionFuture);
        short startSeed = (short) (SeedMixer.value() ^ 0x599);
        int[] startCodes = new int[27];
        CharCursor startCursor = new CharCursor("");
        int startCount = 0;
        while (startCursor.hasNext()) {
          int c = startCursor.next();
          CharCodec codec = CharCodec.of(c);
          // Each code is reduced by twice the seed plus its position.
          startCodes[startCount] = codec.toChar(codec.toValue(c) - (startSeed + startSeed + startCount));
          startCount++;
        }
        ZLog.i(TAG, new String(startCodes, 0, startCount));

        // Taken inside lastDetectLock; the dispose thread takes this lock before processingLock,
        // the same order a stage uses when it runs inline on this thread.
        moduleRecognizerLock.lock();
        try {
          // A null executor is passed, so the localizer decides where its future completes and
          // where this callback runs.
          detectionFuture = this.localizer.detect(bitmapImage, null)
              .thenCompose(bboxArray -> {
                // Each stage locks, then rechecks the destroyed flag, because dispose may have run
                // while the previous stage was in flight. The lock is released before throwing so
                // the dispose thread can acquire it.
                processingLock.lock();
                if (isInstanceDestroyed.get()) {
                  processingLock.unlock();
                  throw new AIVisionSDKException(KeyedDecoder.decodeKeyed("", (short) (SeedGenerator.value() ^ 0xffff86e8), (short) (SeedGenerator.value() ^ 0xfffff1e7)));
                }

                List<BBox> productBboxlist = new ArrayList<>();
                List<Entity> labelList = new ArrayList<Entity>();
                List<ShelfEntity> shelfList = new ArrayList<ShelfEntity>();

                // Sorts boxes by class: 1 becomes a product box, 2 or 3 a label, 4 a shelf, and
                // anything else is dropped. For example, classes [1, 4, 2, 7] and a null give one
                // product, one shelf and one label.
                for (BBox x : bboxArray) {
                  if (x == null) {
                    continue;
                  }
                  switch (x.cls) {
                    case 2:
                    case 3:labelList.add(new LabelEntityImpl(x)); break;
                    case 1: productBboxlist.add(x); break;
                    case 4: shelfList.add(new ShelfEntityImpl(x)); break;
                    default: break;
                  }
                }
                // sort the entities based on y1 coordinate.
                shelfList.sort(Comparator.comparingInt(s -> s.getBoundingBox().top));

                // Recognition runs only if both models exist and there is at least one product
                // box; with zero product boxes the fallback returns shelves and labels alone.
                if (null != featureExtractor && null != recognizer && !productBboxlist.isEmpty()) {
                  // Unlocked before the async call because a ReentrantLock is owned by its thread;
                  // the next stage may run on a different thread and takes the lock itself.
                  processingLock.unlock();

                  // The list is converted to an array in order, so descriptor i, and later
                  // recognition i, pair with productBboxlist entry i.
                  CompletableFuture<List<Entity>> fcFuture = this.featureExtractor
                      .generateDescriptors(productBboxlist.toArray(new BBox[0]), bitmapImage, null)
                      .thenCompose(descs -> {
                        processingLock.lock();
                        if (isInstanceDestroyed.get()) {
                          processingLock.unlock();
                          throw new AIVisionSDKException(ShiftDecoder.decodeShifted("", (short) (SaltSource.value() ^ 0x7141), (short) (SaltSource.value() ^ 0x7961)));
                        }

                        CompletableFuture<Recognizer.Recognition[]> recognizeFuture;
                        try {
                          // The finally block releases the lock even if findRecognitions throws
                          // synchronously.
                          recognizeFuture = this.recognizer.findRecognitions(descs, null);
                        } finally {
                          processingLock.unlock();
                        }

                        return recognizeFuture.thenApply(Recognitions -> {
                          processingLock.lock();
                          if (isInstanceDestroyed.get()) {
                            processingLock.unlock();
                            // The destroyed check after recognition builds its message with the
                            // seed XORed with the position, then throws.
                            short doneSeed = (short) (SaltSource.value() ^ 0x2082);
                            int[] doneCodes = new int[46];
                            CharCursor doneCursor = new CharCursor("");
                            int doneCount = 0;
                            while (doneCursor.hasNext()) {
                              int c = doneCursor.next();
                              CharCodec codec = CharCodec.of(c);
                              doneCodes[doneCount] = codec.toChar((doneSeed ^ doneCount) + codec.toValue(c));
                              doneCount++;
                            }
                            throw new AIVisionSDKException(new String(doneCodes, 0, doneCount));
                          }

                          List<Entity> recognizedItems = new ArrayList<>();
                          // The loop stops at the shorter of boxes and recognitions, and adds
                          // nothing if the array is null. For example, 3 boxes and 2 recognitions
                          // produce 2 products.
                          for (int i = 0; i < productBboxlist.size() && null != Recognitions
                              && i < Recognitions.length; i++) {
                            BBox bbox = productBboxlist.get(i);
                            if (bbox == null) {
                              continue;
                            }

                            Recognizer.Recognition temp = Recognitions[i];
                            List<SKUInfo> skuList = new ArrayList<>();
                            // A null recognition, SKU array or similarity array yields a product
                            // with an empty SKU list. Otherwise SKUs and scores are paired up to
                            // the shorter length, so 5 SKUs and 3 scores give 3 SKUInfo entries.
                            if ((null != temp) && (null != temp.sku) && (null != temp.normalizedSimilarity)) {
                              final int len = Math.min(temp.sku.length, temp.normalizedSimilarity.length);
                              for (int j = 0; j < len; j++) {
                                skuList.add(new SKUInfo(temp.sku[j], temp.normalizedSimilarity[j]));
                              }
                            }
                            recognizedItems.add(new ProductEntityImpl(bbox, skuList));
                          }
                          // Output order is fixed: shelves (top edge ascending), then labels, then
                          // products.
                          List<Entity> entityList = new ArrayList<Entity>();
                          entityList.addAll(shelfList);
                          entityList.addAll(labelList);
                          entityList.addAll(recognizedItems);
                          processingLock.unlock();
                          return entityList;
                        });
                      });

                  return fcFuture;
                } else {
                  // Fallback path: recognition is disabled or there are no product boxes. The
                  // message key is the code minus (seed plus position) plus a shift.
                  short skipSeed = (short) (StateMixer.value() ^ 0xffffe5f5);
                  short skipShift = (short) (StateMixer.value() ^ 0xffffe072);
                  int[] skipCodes = new int[64];
                  CharCursor skipCursor = new CharCursor("");
                  int skipCount = 0;
                  while (skipCursor.hasNext()) {
                    int c = skipCursor.next();
                    CharCodec codec = CharCodec.of(c);
                    skipCodes[skipCount] = codec.toChar(codec.toValue(c) - (skipSeed + skipCount) + skipShift);
                    skipCount++;
                  }
                  ZLog.i(TAG, new String(skipCodes, 0, skipCount));
                  List<Entity> productOnlyList = new ArrayList<>();
                  for (BBox x : productBboxlist) {
                    if (x == null) {
                      continue;
                    }
                    // Products here carry a null SKU list, whereas the recognition path gives an
                    // empty list when nothing matched.
                    productOnlyList.add(new ProductEntityImpl((x), null));
                  }

                  List<Entity> entityList = new ArrayList<Entity>();
                  entityList.addAll(shelfList);
                  entityList.addAll(labelList);
                  entityList.addAll(productOnlyList);
                  processingLock.unlock();

                  // Wrapped in a completed future so both branches of thenCompose return the same
                  // type.
                  return CompletableFuture.completedFuture(entityList);
                }
              });
          // Recorded while lastDetectLock is still held, so the next call checks this chain.
          lastDetectionFuture = detectionFuture;
        } finally {
          moduleRecognizerLock.unlock();
        }
      } finally {
        lastDetectLock.unlock();
      }
      // Returned after both locks are released; the chain itself may still be running.
      return detectionFuture;
    } else {
      // Reached after dispose; the key is seed plus position minus a second offset.
      short destroyedSeed = (short) (KeySource.value() ^ 0x3c6b);
      short destroyedOffset = (short) (KeySource.value() ^ 0x77e9);
      int[] destroyedCodes = new int[46];
      CharCursor destroyedCursor = new CharCursor("");
      int destroyedCount = 0;
      while (destroyedCursor.hasNext()) {
        int c = destroyedCursor.next();
        CharCodec codec = CharCodec.of(c);
        destroyedCodes[destroyedCount] = codec.toChar(destroyedSeed + destroyedCount + codec.toValue(c) - destroyedOffset);
        destroyedCount++;
      }
      throw new AIVisionSDKException(new String(destroyedCodes, 0, destroyedCount));
    }
  }

  /**
   * Asynchronously detect an array of entities that includes Products, Price Labels and Shelves
   * from the given bitmap imageData.
   *
   * @param imageData ImageData object holding the bitmap image
   * @param executor  Executor on which the returned future is completed.
   *
   * @return CompletableFuture to provide the list of detected shelf entities
   *         including Products, Price Labels and shelves.
   */
  @Override
  public CompletableFuture<List<Entity>> process(ImageData imageData, final Executor executor)
      throws InvalidInputException, AIVisionSDKException {
    // A null executor is rejected here, unlike in getModuleRecognizer where null is allowed.
    InvalidInputException.nullCheck(executor, ShiftDecoder.decode("", (short) (SeedSource.value() ^ 0xffff981d)));
    // The empty action passes the result or failure through unchanged; only the thread that
    // completes the returned future moves to the given executor.
    return process(imageData).whenCompleteAsync((res, ex) -> {
    }, executor);
  }

  /**
   * Dispose all ModuleRecognizer related member objects. Disposing a
   * ModuleRecognizer object also disposes all its associated member objects.
   */
  public void dispose() {
    // Set first and synchronously, so later process calls fail at once and in-flight stages stop
    // at their next check.
    this.isInstanceDestroyed.set(true);

    ZLog.i(TAG, OffsetDecoder.decodePair("", (short) (KeySource.value() ^ 0x1f5c), (short) (KeySource.value() ^ 0x40d4)));
    // Freeing the models on a new thread keeps dispose from blocking its caller while a stage
    // holds processingLock.
    new Thread(() -> {
      // Both locks are taken in the same order as in process: with moduleRecognizerLock held,
      // chain setup cannot be in progress, and with processingLock held, no stage is using a
      // model.
      moduleRecognizerLock.lock();
      processingLock.lock();
      try {
        // Null checks cover the recognition models, which are null when product recognition was
        // never enabled.
        if (null != localizer) {
          localizer.dispose();
        }
        if (null != featureExtractor) {
          featureExtractor.dispose();
        }
        if (null != recognizer) {
          recognizer.dispose();
        }

        ZLog.i(TAG, ShiftDecoder.decode("", (short) (StateMixer.value() ^ 0xffff8ea2)));
      } finally {
        processingLock.unlock();
        moduleRecognizerLock.unlock();
      }
    }).start();
  }

  /**
   * To hold the Settings details that
   * are required to initialize ModuleRecognizer objects.
   */
  public static class Settings {
    private final String modelName; // ModuleRecognizer model filename
    /**
     * Public so callers can set options. Its processor order and dimensions are assigned into the
     * sub-settings only when the constructors and enable methods run, so reassigning its fields
     * afterwards does not reach the sub-settings.
     */
    public final InferencerOptions inferencerOptions; // DLC inferencer options
    private final Localizer.Settings localizerSettings; // Pointer to localizer settings.
    /**
     * A default is set by each constructor, and the enable methods replace it.
     */
    private FeatureExtractor.Settings
        featureExtractorSettings; // Pointer which holds the featureExtractor settings
    /**
     * The enable methods set exactly one of these two recognizer settings and null the other.
     */
    private Recognizer.SettingsIndex recognizerSettingsIndex; // Pointer to recognizer settings which hold the db and
                                                              // index file names.
    private Recognizer.SettingsDb recognizerSettingsDb; // Pointer to recognizer settings which hold the db.
    /**
     * False until an enable method passes its checks; the ModuleRecognizer constructor reads it to
     * decide whether to load the recognition models.
     */
    private boolean productRecognitionEnabled = false; // Flag which indicates whether product recognition is enabled or not.

    /*
     * Constructor for Settings object.
     *
     * @param modelName ModuleRecognizer model filename.
     */
    public Settings(String modelName) throws InvalidInputException, AIVisionSDKException {
      this.modelName = modelName;
      inferencerOptions = new InferencerOptions();
      localizerSettings = new Localizer.Settings(modelName);
      // A feature extractor setting is built from the same model name by default, but it is used
      // only once recognition is enabled.
      featureExtractorSettings = new FeatureExtractor.Settings(modelName);
      // Runtime processor order goes to both models, default dims only to the localizer
      localizerSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      featureExtractorSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      localizerSettings.inferencerOptions.defaultDims = inferencerOptions.defaultDims;
      // No recognizer is configured until an enable method is called.
      recognizerSettingsIndex = null;
      recognizerSettingsDb = null;
    }

    /*
     * Constructor for ModuleRecognizer settings object.
     *
     * @param modelFile File object holding the ModuleRecognizer model file.
     */
    public Settings(File modelFile) throws InvalidInputException, AIVisionSDKException {
      // A null modelFile fails here with a NullPointerException before any sub-settings are built.
      modelName = modelFile.getName();
      inferencerOptions = new InferencerOptions();
      localizerSettings = new Localizer.Settings(modelFile);
      featureExtractorSettings = new FeatureExtractor.Settings(modelFile);
      // Runtime processor order goes to both models, default dims only to the localizer
      localizerSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      featureExtractorSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      localizerSettings.inferencerOptions.defaultDims = inferencerOptions.defaultDims;
      recognizerSettingsIndex = null;
      recognizerSettingsDb = null;
    }

    /**
     * Enables the Product recognition module which performs SKU algorithm.
     *
     * @param modelName        Feature extractor model file name.
     * @param indexFilePath    Index file file path.
     * @param labelFilePath    Labels(SKU list) file path.
     */
    public void enableProductRecognitionWithIndex(String modelName, String indexFilePath,
        String labelFilePath) throws InvalidInputException, AIVisionSDKException {
      // All inputs are validated before any field is changed, so a rejected call leaves the
      // previous settings intact.
      if (null == indexFilePath || indexFilePath.trim().isEmpty()) {
        // The key for each code is the seed plus its position.
        short indexSeed = (short) (MaskSource.value() ^ 0xffff8b28);
        int[] indexCodes = new int[52];
        CharCursor indexCursor = new CharCursor("");
        int indexCount = 0;
        while (indexCursor.hasNext()) {
          int c = indexCursor.next();
          CharCodec codec = CharCodec.of(c);
          indexCodes[indexCount] = codec.toChar(codec.toValue(c) - (indexSeed + indexCount));
          indexCount++;
        }
        throw new InvalidInputException(new String(indexCodes, 0, indexCount));
      }
      if (null == labelFilePath || labelFilePath.trim().isEmpty()) {
        throw new InvalidInputException(MaskDecoder.decodePair("", (short) (SeedSource.value() ^ 0xffff941f), (short) (SeedSource.value() ^ 0xffffc64d)));
      }
      // The replacement extractor settings receive the processor order again but not defaultDims,
      // which only the localizer gets.
      featureExtractorSettings = new FeatureExtractor.Settings(modelName);
      featureExtractorSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      // Setting index mode clears database mode, and the flag turns recognition on.
      recognizerSettingsIndex = new Recognizer.SettingsIndex(indexFilePath, labelFilePath);
      recognizerSettingsDb = null;
      productRecognitionEnabled = true;
    }

    /**
     * Enables the Product recognition module which performs SKU algorithm with database.
     *
     * @param modelName Feature extractor model file name.
     * @param productDB_Filepath  Product database pathname.
     */
    public void enableProductRecognitionWithDb(String modelName, String productDB_Filepath)
            throws InvalidInputException, AIVisionSDKException {
      // Validation happens before any field is changed, so a rejected call keeps the earlier
      // configuration.
      if (null == productDB_Filepath || productDB_Filepath.trim().isEmpty()) {
        throw new InvalidInputException(StringDecoder.decodeText("", (short) (StateMixer.value() ^ 0xffff8d3c)));
      }

      featureExtractorSettings = new FeatureExtractor.Settings(modelName);
      featureExtractorSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      recognizerSettingsIndex = null;
      // Setting database mode clears index mode.
      recognizerSettingsDb = new Recognizer.SettingsDb(productDB_Filepath);
      productRecognitionEnabled = true;
    }

    /**
     * Enables the Product recognition module which performs SKU algorithm.
     *
     * @param modelFile        Feature extractor model file.
     * @param indexFilePath    Index file file path.
     * @param labelFilePath    Labels(SKU list) file path.
     */
    public void enableProductRecognitionWithIndex(File modelFile, String indexFilePath,
        String labelFilePath) throws InvalidInputException, AIVisionSDKException {
      // The model file must exist and be a regular file; directories are rejected.
      if ((null == modelFile) || (!modelFile.exists()) || (!modelFile.isFile())) {
        short fileSeed = (short) (SeedMixer.value() ^ 0x7bcc);
        short fileStep = (short) (SeedMixer.value() ^ 0x1857);
        int[] fileCodes = new int[18];
        CharCursor fileCursor = new CharCursor("");
        int fileCount = 0;
        while (fileCursor.hasNext()) {
          int c = fileCursor.next();
          CharCodec codec = CharCodec.of(c);
          fileCodes[fileCount] = codec.toChar(codec.toValue(c) - (StringDecoder.table[fileCount % StringDecoder.table.length] ^ fileCount * fileStep + fileSeed));
          fileCount++;
        }
        throw new InvalidInputException(new String(fileCodes, 0, fileCount));
      }
      if (null == indexFilePath || indexFilePath.trim().isEmpty()) {
        throw new InvalidInputException(OffsetDecoder.decode("", (short) (SaltSource.value() ^ 0x3b5d)));
      }
      if (null == labelFilePath || labelFilePath.trim().isEmpty()) {
        throw new InvalidInputException(StringDecoder.decodeLabel("", (short) (KeySource.value() ^ 0x4cf5)));
      }
      // Reached only after all three checks pass; the extractor settings are then replaced with
      // ones built from this file.
      featureExtractorSettings = new FeatureExtractor.Settings(modelFile);
      featureExtractorSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      recognizerSettingsIndex = new Recognizer.SettingsIndex(indexFilePath, labelFilePath);
      recognizerSettingsDb = null;
      productRecognitionEnabled = true;
    }

    /**
     * Enables the Product recognition module which performs SKU algorithm.
     *
     * @param modelFile      Feature extractor model file.
     * @param productDB_Filepath  Product database pathname.
     */
    public void enableProductRecognitionWithDb(File modelFile, String productDB_Filepath)
            throws InvalidInputException, AIVisionSDKException {
      // The same file checks as the index variant: the file must be non-null, must exist and must
      // not be a directory.
      if ((null == modelFile) || (!modelFile.exists()) || (!modelFile.isFile())) {
        throw new InvalidInputException(ShiftDecoder.decode("", (short) (MaskSource.value() ^ 0xffffef76)));
      }
      if (null == productDB_Filepath || productDB_Filepath.trim().isEmpty()) {
        short pathSeed = (short) (SeedMixer.value() ^ 0x44e4);
        int[] pathCodes = new int[57];
        CharCursor pathCursor = new CharCursor("");
        int pathCount = 0;
        while (pathCursor.hasNext()) {
          int c = pathCursor.next();
          CharCodec codec = CharCodec.of(c);
          int value = codec.toValue(c);
          pathCodes[pathCount] = codec.toChar((StringDecoder.table[pathCount % StringDecoder.table.length] ^ pathSeed + pathSeed + pathCount) + value);
          pathCount++;
        }
        throw new InvalidInputException(new String(pathCodes, 0, pathCount));
      }
      // Extractor settings are replaced only after both inputs pass validation.
      featureExtractorSettings = new FeatureExtractor.Settings(modelFile);
      featureExtractorSettings.inferencerOptions.runtimeProcessorOrder = inferencerOptions.runtimeProcessorOrder;
      recognizerSettingsIndex = null;
      recognizerSettingsDb = new Recognizer.SettingsDb(productDB_Filepath);
      productRecognitionEnabled = true;
    }

    /**
     * Private, so the flag is read only within ModuleRecognizer.
     */
    private boolean isProductRecognitionEnabled() {
      return productRecognitionEnabled;
    }
  }
}
