/*
 * Signals bad input to SDK calls; because it extends AIVisionSDKException, handlers for that type
 * also catch it. Three static helpers throw it with the caller's message when a check fails: a
 * null object, an id of zero or below, or a false orientation flag.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.CharCursor;
import app.bootstrap.SecureIntSource;
import app.bootstrap.CodecStrategy;

public class InvalidInputException extends AIVisionSDKException {
    public InvalidInputException() {
        super(decodeDefaultMessage());
    }

    // Builds the default message before the superclass constructor runs
    private static String decodeDefaultMessage() {
        short key = (short) (SecureIntSource.nextRandomInt() ^ 0xffffaba4);
        short step = (short) (SecureIntSource.nextRandomInt() ^ 0xffff8692);
        // At most 13 code points fit in codes, and length counts how many were written.
        int[] codes = new int[13];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform((length * step ^ key) + codec.codeOf(codePoint));
            length++;
        }
        return new String(codes, 0, length);
    }

    public InvalidInputException(String errorMessage) {
        super(errorMessage);
    }

    public static void nullCheck(Object o, String errorMessage) throws InvalidInputException {
        if(o == null){
            throw new InvalidInputException(errorMessage);
        }
    }

    public static void modelTypeCheck(int id, String errorMessage) throws InvalidInputException {
        // Ids must be positive: 0 and negative values fail, while 1 passes.
        if (id <= 0) {
            throw new InvalidInputException(errorMessage);
        }
    }

    public static void validOrientationCheck(boolean oriientationCheck, String errorMessage) throws InvalidInputException {
        if(!oriientationCheck){
            throw new InvalidInputException(errorMessage);
        }
    }
}
