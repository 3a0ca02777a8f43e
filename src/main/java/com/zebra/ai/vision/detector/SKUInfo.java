/*
 * Immutable value that pairs a SKU identifier with a detection accuracy. The constructor sets both
 * fields once. Equality and hashing use both fields. toString joins a prefix, the SKU, a
 * separator, the accuracy and a suffix, and decodes the three fixed pieces from code points each
 * time it is called.
 */
package com.zebra.ai.vision.detector;

import java.util.Objects;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.CoreHelper;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedMixer;

/**
 * Represents SKU information.
 */
public class SKUInfo
{
    /**
     * Final and set only by the constructor. It may be null, and equals and hashCode both handle
     * that.
     */
    private final String productSKU;
    private final float accuracy;

    /**
     * Constructor.
     * 
     * @param productSKU SKU identifier.
     * @param accuracy Detection accuracy.
     */
    public SKUInfo( String productSKU, float accuracy )
    {
        this.productSKU = productSKU;
        this.accuracy = accuracy;
    }

    /**
     * Gets SKU Identifier
     * @return product SKU Identifier.
     */
    public String getProductSKU( )
    {
        return productSKU;
    }

    /**
     * Gets Detection accuracy.
     * @return product Detection accuracy.
     */
    public float getAccuracy( )
    {
        return accuracy;
    }

    @Override
    public String toString( )
    {
        // The prefix is decoded again on every call and is not cached.
        StringBuilder builder = new StringBuilder( )
                .append( CoreHelper.decode( "", ( short ) ( SeedMixer.seed( ) ^ 0xffffefff ),
                        ( short ) ( SeedMixer.seed( ) ^ 0xffffb03a ) ) ).append( productSKU );

        // Decode the obfuscated separator
        short key = ( short ) ( SecureRandomSource.seed( ) ^ 0xffffb9be );
        int[] codePoints = new int[12];
        CharCursor cursor = new CharCursor( "" );
        int count = 0;
        while( cursor.hasNext( ) )
        {
            int encoded = cursor.next( );
            CodecStrategy codec = CodecStrategy.of( encoded );
            // Each code point is lowered by twice the key plus its position. For example, at
            // position 2 it drops by key+key+2.
            codePoints[count] = codec.encode( codec.decode( encoded ) - ( key + key + count ) );
            count++;
        }
        builder.append( new String( codePoints, 0, count ) ).append( accuracy );

        // Decode the obfuscated suffix
        short suffixKey = ( short ) ( SecureIntSource.seed( ) ^ 0xffff9b62 );
        short suffixOffset = ( short ) ( SecureIntSource.seed( ) ^ 0xffffd5cd );
        int[] suffixCodePoints = new int[1];
        CharCursor suffixCursor = new CharCursor( "" );
        int suffixCount = 0;
        while( suffixCursor.hasNext( ) )
        {
            int encoded = suffixCursor.next( );
            CodecStrategy codec = CodecStrategy.of( encoded );
            // Here the key and position are added and the offset is subtracted, which is the
            // opposite sign pattern to the separator loop.
            suffixCodePoints[suffixCount] = codec.encode( suffixKey + suffixCount + codec.decode( encoded ) - suffixOffset );
            suffixCount++;
        }
        return builder.append( new String( suffixCodePoints, 0, suffixCount ) ).toString( );
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( !( o instanceof SKUInfo ) ) return false;
        SKUInfo skuInfo = ( SKUInfo ) o;
        // Float.compare treats NaN as equal to NaN and treats 0.0f and -0.0f as different, unlike
        // ==.
        return Float.compare( skuInfo.accuracy, accuracy ) == 0 && Objects.equals( productSKU,
                skuInfo.productSKU );
    }

    @Override
    public int hashCode( )
    {
        // Hashes the same two fields that equals compares, so equal objects get equal hashes;
        // Objects.hash boxes the accuracy.
        return Objects.hash( productSKU, accuracy );
    }
}
