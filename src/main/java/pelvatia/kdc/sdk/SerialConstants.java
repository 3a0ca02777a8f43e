/*
 * Holds fixed text codes as String constants, together with a nested class of single-bit integer
 * flags. Nothing here has state or methods, and every member is a compile-time constant. Java
 * copies such a value into any class that reads it, so a changed value reaches that class only
 * after it is recompiled. Several codes are prefixes of longer ones, so a startsWith() test
 * against a short code also accepts the longer codes.
 */
package pelvatia.kdc.sdk;

/**
 * Field names repeat their text after CODE_, except CODE_bTC_2, CODE_HASH, CODE_CR and CODE_EMPTY.
 * The order is neither alphabetical nor grouped by prefix, so search by name.
 */
public class SerialConstants {

    /**
     * Eight flags, each a distinct power of two from 1 to 128, so each one takes one bit of a
     * byte; they combine with | and are tested with &. Example: FLAG_1 | FLAG_4 is 5, then 5 &
     * FLAG_4 is non-zero and 5 & FLAG_2 is 0.
     */
    public static class ControlLineFlags {
        public static final int FLAG_1 = 1;
        public static final int FLAG_2 = 2;
        public static final int FLAG_4 = 4;
        public static final int FLAG_8 = 8;
        public static final int FLAG_16 = 16;

        /**
         * These are the upper four bits. A Java byte holding only the FLAG_128 bit reads as -128,
         * so test for it with & rather than comparing the byte to 128.
         */
        public static final int FLAG_32 = 32;
        public static final int FLAG_64 = 64;
        public static final int FLAG_128 = 128;
    }
    public static final String CODE_bTO1 = "bTO1";

    public static final String CODE_GbCG = "GbCG";

    /**
     * Codes are case-sensitive: CODE_U and CODE_u, CODE_W and CODE_w, and CODE_Z and CODE_z each
     * hold different text, and String.equals() treats them as different.
     */
    public static final String CODE_U = "U";

    public static final String CODE_GFCC = "GFCC";

    public static final String CODE_GIMS0 = "GIMS0";

    public static final String CODE_GwPS = "GwPS";

    public static final String CODE_GRUpS = "GRUpS";

    public static final String CODE_Ic = "Ic";

    public static final String CODE_bTP = "bTP";

    public static final String CODE_GD = "GD";

    public static final String CODE_u = "u";

    public static final String CODE_Gi = "Gi";

    public static final String CODE_GIMS1 = "GIMS1";

    public static final String CODE_GwPG = "GwPG";

    public static final String CODE_GRUpG = "GRUpG";

    public static final String CODE_Ix = "Ix";

    public static final String CODE_bTRS = "bTRS";

    public static final String CODE_GMB0 = "GMB0";

    public static final String CODE_V = "V";

    public static final String CODE_bTi = "bTi";

    public static final String CODE_GIMG = "GIMG";

    public static final String CODE_GwSIS = "GwSIS";

    public static final String CODE_GRUf = "GRUf";

    public static final String CODE_GoBS = "GoBS";

    public static final String CODE_bTRG = "bTRG";

    public static final String CODE_GMB1 = "GMB1";

    public static final String CODE_Iv = "Iv";

    public static final String CODE_GKG = "GKG";

    public static final String CODE_GINH = "GINH";

    public static final String CODE_GwSIG = "GwSIG";

    public static final String CODE_GRUBS = "GRUBS";

    public static final String CODE_GoBG = "GoBG";

    public static final String CODE_bTS0 = "bTS0";

    public static final String CODE_GMBC = "GMBC";

    public static final String CODE_w = "w";

    public static final String CODE_GKS = "GKS";

    public static final String CODE_GML = "GML";

    public static final String CODE_GwSUS = "GwSUS";

    public static final String CODE_GRUBG = "GRUBG";

    public static final String CODE_GoBP = "GoBP";

    /**
     * This text is a prefix of CODE_bTS1S and CODE_bTS1G, so a startsWith() check against it also
     * matches those two codes.
     */
    public static final String CODE_bTS1 = "bTS1";

    public static final String CODE_GMVC = "GMVC";

    public static final String CODE_Z = "Z";

    public static final String CODE_GG1 = "GG1";

    public static final String CODE_GnlG = "GnlG";

    public static final String CODE_GwSUG = "GwSUG";

    public static final String CODE_GRUQ = "GRUQ";

    public static final String CODE_GyZSS = "GyZSS";

    public static final String CODE_bTW0 = "bTW0";

    public static final String CODE_GNS = "GNS";

    public static final String CODE_z = "z";

    public static final String CODE_GG2 = "GG2";

    public static final String CODE_GnlS = "GnlS";

    public static final String CODE_GwSNS = "GwSNS";

    public static final String CODE_GRUUS = "GRUUS";

    public static final String CODE_GyZSG = "GyZSG";

    public static final String CODE_bTW1 = "bTW1";

    public static final String CODE_GnVS = "GnVS";

    public static final String CODE_W = "W";

    public static final String CODE_GG3 = "GG3";

    public static final String CODE_GnlL = "GnlL";

    public static final String CODE_GwSNG = "GwSNG";

    public static final String CODE_GRUCS = "GRUCS";

    public static final String CODE_GyZMS = "GyZMS";

    public static final String CODE_bTV = "bTV";

    public static final String CODE_GnVG = "GnVG";

    public static final String CODE_Gx = "Gx";

    public static final String CODE_GG4 = "GG4";

    public static final String CODE_GnkG = "GnkG";

    public static final String CODE_GwSLS = "GwSLS";

    public static final String CODE_GRUCG = "GRUCG";

    public static final String CODE_GyZMG = "GyZMG";

    /**
     * A prefix of CODE_bTW0 and CODE_bTW1, so matching by prefix against it cannot tell the three
     * apart.
     */
    public static final String CODE_bTW = "bTW";

    public static final String CODE_GnOLS = "GnOLS";

    public static final String CODE_IDV = "IDV";

    public static final String CODE_GG5 = "GG5";

    public static final String CODE_GnkS = "GnkS";

    public static final String CODE_GwSLG = "GwSLG";

    public static final String CODE_GRUH = "GRUH";

    public static final String CODE_GyZTS = "GyZTS";

    public static final String CODE_bTHA = "bTHA";

    public static final String CODE_GnOLG = "GnOLG";

    public static final String CODE_IHM = "IHM";

    public static final String CODE_GG6G = "GG6G";

    public static final String CODE_GVEG = "GVEG";

    public static final String CODE_GwSSS = "GwSSS";

    public static final String CODE_GRUhS = "GRUhS";

    public static final String CODE_GyZTG = "GyZTG";

    public static final String CODE_bTdS = "bTdS";

    public static final String CODE_GnBG = "GnBG";

    public static final String CODE_GyPG = "GyPG";

    public static final String CODE_GG6S = "GG6S";

    public static final String CODE_GVES = "GVES";

    public static final String CODE_GwSSG = "GwSSG";

    public static final String CODE_GRUhG = "GRUhG";

    public static final String CODE_GySG = "GySG";

    public static final String CODE_bTdG = "bTdG";

    public static final String CODE_GnBS = "GnBS";

    public static final String CODE_GyPS = "GyPS";

    public static final String CODE_GG7G = "GG7G";

    public static final String CODE_GRUGG = "GRUGG";

    public static final String CODE_GwSPS = "GwSPS";

    public static final String CODE_a = "a";

    public static final String CODE_GySS = "GySS";

    public static final String CODE_bTX = "bTX";

    public static final String CODE_GnDG = "GnDG";

    public static final String CODE_GnUG = "GnUG";

    public static final String CODE_GG7S = "GG7S";

    public static final String CODE_GRUGS = "GRUGS";

    public static final String CODE_GwSPG = "GwSPG";

    public static final String CODE_GRUm = "GRUm";

    public static final String CODE_bTS1S = "bTS1S";

    public static final String CODE_GnDS = "GnDS";

    public static final String CODE_GnUS = "GnUS";

    public static final String CODE_GHKG = "GHKG";

    public static final String CODE_GttG = "GttG";

    public static final String CODE_GwCS = "GwCS";

    public static final String CODE_GRUIS = "GRUIS";

    public static final String CODE_bTS1G = "bTS1G";

    public static final String CODE_GnEG = "GnEG";

    public static final String CODE_GhCS = "GhCS";

    public static final String CODE_GHKS = "GHKS";

    public static final String CODE_GttS = "GttS";

    public static final String CODE_GwCG = "GwCG";

    public static final String CODE_GRUIG = "GRUIG";

    public static final String CODE_bTS2S = "bTS2S";

    public static final String CODE_GnES = "GnES";

    public static final String CODE_GhCG = "GhCG";

    public static final String CODE_GHRG = "GHRG";

    public static final String CODE_GnMKG = "GnMKG";

    public static final String CODE_GwSCS = "GwSCS";

    public static final String CODE_GRUzS = "GRUzS";

    public static final String CODE_bTS2G = "bTS2G";

    public static final String CODE_GnF = "GnF";

    public static final String CODE_GhPS = "GhPS";

    public static final String CODE_GHRS = "GHRS";

    public static final String CODE_GnMKS = "GnMKS";

    public static final String CODE_GwSCG = "GwSCG";

    public static final String CODE_GRUzG = "GRUzG";

    public static final String CODE_bTS3S = "bTS3S";

    public static final String CODE_GnsS = "GnsS";

    public static final String CODE_GhPG = "GhPG";

    public static final String CODE_GHTG = "GHTG";

    public static final String CODE_GnMkG = "GnMkG";

    public static final String CODE_GwQ = "GwQ";

    public static final String CODE_GRUv = "GRUv";

    public static final String CODE_bTS3G = "bTS3G";

    public static final String CODE_GnsG = "GnsG";

    public static final String CODE_GhTS = "GhTS";

    public static final String CODE_GHTS = "GHTS";

    public static final String CODE_GnMkS = "GnMkS";

    public static final String CODE_GwASS = "GwASS";

    public static final String CODE_GRUeG = "GRUeG";

    public static final String CODE_bTS4S = "bTS4S";

    public static final String CODE_GnS1 = "GnS1";

    public static final String CODE_GhTG = "GhTG";

    public static final String CODE_GnCG = "GnCG";

    public static final String CODE_GnMBG = "GnMBG";

    public static final String CODE_GwASG = "GwASG";

    public static final String CODE_GRUeS = "GRUeS";

    public static final String CODE_bTS4G = "bTS4G";

    public static final String CODE_GnTG = "GnTG";

    public static final String CODE_IC = "IC";

    public static final String CODE_GnCS = "GnCS";

    public static final String CODE_GnMBS = "GnMBS";

    public static final String CODE_GwAPS = "GwAPS";

    public static final String CODE_GRUXS = "GRUXS";

    public static final String CODE_bTS5S = "bTS5S";

    public static final String CODE_GnTS = "GnTS";

    public static final String CODE_GJG = "GJG";

    public static final String CODE_GndBG = "GndBG";

    public static final String CODE_GnMDG = "GnMDG";

    public static final String CODE_GwAPG = "GwAPG";

    public static final String CODE_GRUXG = "GRUXG";

    public static final String CODE_bTS5G = "bTS5G";

    public static final String CODE_GS0 = "GS0";

    public static final String CODE_GJS = "GJS";

    public static final String CODE_GndBS = "GndBS";

    public static final String CODE_GnMDS = "GnMDS";

    public static final String CODE_GRUPS = "GRUPS";

    public static final String CODE_GRUJS = "GRUJS";

    public static final String CODE_bTS6S = "bTS6S";

    public static final String CODE_GS1 = "GS1";

    public static final String CODE_GPHS = "GPHS";

    public static final String CODE_GndCG = "GndCG";

    public static final String CODE_GnMEG = "GnMEG";

    public static final String CODE_GRUPG = "GRUPG";

    public static final String CODE_GRUJG = "GRUJG";

    public static final String CODE_bTS6G = "bTS6G";

    public static final String CODE_GTS = "GTS";

    public static final String CODE_GPHG = "GPHG";

    public static final String CODE_GndCS = "GndCS";

    public static final String CODE_GnMES = "GnMES";

    public static final String CODE_GRUOS = "GRUOS";

    public static final String CODE_GRUkS = "GRUkS";

    /**
     * These are Strings, not numbers, so CODE_1 + CODE_0 joins to "10" rather than adding to 1.
     */
    public static final String CODE_1 = "1";

    public static final String CODE_bTS7S = "bTS7S";

    public static final String CODE_GTG = "GTG";

    public static final String CODE_GVb = "GVb";

    /**
     * A prefix of CODE_GL2, so the exact text must be compared to tell the two apart.
     */
    public static final String CODE_GL = "GL";

    public static final String CODE_GnMSG = "GnMSG";

    public static final String CODE_GRUOG = "GRUOG";

    public static final String CODE_GRUkG = "GRUkG";

    public static final String CODE_0 = "0";

    public static final String CODE_bTS7G = "bTS7G";

    public static final String CODE_GtGD = "GtGD";

    public static final String CODE_GESP = "GESP";

    public static final String CODE_GL2 = "GL2";

    public static final String CODE_GnMSS = "GnMSS";

    public static final String CODE_GRUFS = "GRUFS";

    public static final String CODE_GRUjS = "GRUjS";

    public static final String CODE_HASH = "#";

    public static final String CODE_T = "T";

    public static final String CODE_GtGM = "GtGM";

    public static final String CODE_GEGP = "GEGP";

    /**
     * A prefix of every code that begins GM, such as CODE_GMB0, CODE_GMT and CODE_GMOS, so
     * matching by prefix against it accepts all of them.
     */
    public static final String CODE_GM = "GM";

    public static final String CODE_GnMTG = "GnMTG";

    public static final String CODE_GRUFG = "GRUFG";

    public static final String CODE_GRUjG = "GRUjG";

    /**
     * A single carriage return, U+000D; appending it adds one character, so "GD" + CODE_CR has
     * length 3.
     */
    public static final String CODE_CR = "\r";

    public static final String CODE_t = "t";

    public static final String CODE_GtSM = "GtSM";

    public static final String CODE_GESS = "GESS";

    public static final String CODE_GMT = "GMT";

    public static final String CODE_GnMTS = "GnMTS";

    public static final String CODE_GRUDS = "GRUDS";

    public static final String CODE_GRUK = "GRUK";

    public static final String CODE_EMPTY = "";

    public static final String CODE_GONS = "GONS";

    public static final String CODE_GtSD = "GtSD";

    public static final String CODE_GEGS = "GEGS";

    public static final String CODE_GMS = "GMS";

    public static final String CODE_GnMPOG = "GnMPOG";

    public static final String CODE_GRUDG = "GRUDG";

    public static final String CODE_GRUT = "GRUT";

    public static final String CODE_B = "B";

    public static final String CODE_GONG = "GONG";

    public static final String CODE_GtSPG = "GtSPG";

    public static final String CODE_GVAS = "GVAS";

    public static final String CODE_GMf = "GMf";

    public static final String CODE_GnMPOS = "GnMPOS";

    public static final String CODE_GRUAS = "GRUAS";

    public static final String CODE_GRUR = "GRUR";

    public static final String CODE_bT0 = "bT0";

    public static final String CODE_GOIS = "GOIS";

    public static final String CODE_GtSPS = "GtSPS";

    public static final String CODE_GVAG = "GVAG";

    public static final String CODE_GMR = "GMR";

    public static final String CODE_GnMPTG = "GnMPTG";

    public static final String CODE_GRUAG = "GRUAG";

    public static final String CODE_GRUW = "GRUW";

    public static final String CODE_bT1 = "bT1";

    public static final String CODE_GOIG = "GOIG";

    public static final String CODE_GuS0 = "GuS0";

    public static final String CODE_GESA = "GESA";

    public static final String CODE_GMQ = "GMQ";

    public static final String CODE_GnMPTS = "GnMPTS";

    public static final String CODE_GROS = "GROS";

    public static final String CODE_GRUL = "GRUL";

    public static final String CODE_bT2 = "bT2";

    public static final String CODE_GtsS = "GtsS";

    public static final String CODE_GuS1 = "GuS1";

    public static final String CODE_GEGA = "GEGA";

    public static final String CODE_GMC0 = "GMC0";

    public static final String CODE_GnMPLG = "GnMPLG";

    public static final String CODE_GROG = "GROG";

    public static final String CODE_GRUZ = "GRUZ";

    public static final String CODE_bT3 = "bT3";

    public static final String CODE_GtsG = "GtsG";

    public static final String CODE_GuG = "GuG";

    public static final String CODE_GESO = "GESO";

    public static final String CODE_GMd = "GMd";

    public static final String CODE_GnMPLS = "GnMPLS";

    public static final String CODE_GRRS = "GRRS";

    public static final String CODE_GRUS = "GRUS";

    public static final String CODE_bT4 = "bT4";

    public static final String CODE_C = "C";

    public static final String CODE_GW1 = "GW1";

    public static final String CODE_GEGO = "GEGO";

    public static final String CODE_GMD = "GMD";

    public static final String CODE_GnMYG = "GnMYG";

    public static final String CODE_GRRG = "GRRG";

    public static final String CODE_GRUES = "GRUES";

    public static final String CODE_bT5 = "bT5";

    public static final String CODE_c = "c";

    public static final String CODE_GW0 = "GW0";

    public static final String CODE_GESL = "GESL";

    public static final String CODE_Gpm = "Gpm";

    public static final String CODE_GnMYS = "GnMYS";

    public static final String CODE_GRUMS = "GRUMS";

    public static final String CODE_GRUEG = "GRUEG";

    public static final String CODE_bT6 = "bT6";

    public static final String CODE_D = "D";

    /**
     * A prefix of CODE_GX2, so only a whole-text comparison separates the two.
     */
    public static final String CODE_GX = "GX";

    public static final String CODE_GEGL = "GEGL";

    public static final String CODE_Gps = "Gps";

    public static final String CODE_GnMIG = "GnMIG";

    public static final String CODE_GRUMG = "GRUMG";

    public static final String CODE_GRUYS = "GRUYS";

    public static final String CODE_bT70 = "bT70";

    public static final String CODE_E = "E";

    public static final String CODE_GX2 = "GX2";

    public static final String CODE_GEST = "GEST";

    public static final String CODE_Gpl = "Gpl";

    public static final String CODE_GnMIS = "GnMIS";

    public static final String CODE_GRUdS = "GRUdS";

    public static final String CODE_GRUYG = "GRUYG";

    public static final String CODE_bT71 = "bT71";

    public static final String CODE_e = "e";

    public static final String CODE_H = "H";

    public static final String CODE_GEGT = "GEGT";

    /**
     * A prefix of CODE_Gpt2, so only a whole-text comparison separates the two.
     */
    public static final String CODE_Gpt = "Gpt";

    public static final String CODE_GnIQ = "GnIQ";

    public static final String CODE_GRUdG = "GRUdG";

    public static final String CODE_GRUN = "GRUN";

    public static final String CODE_bT8 = "bT8";

    public static final String CODE_F = "F";

    public static final String CODE_h = "h";

    public static final String CODE_GESE = "GESE";

    public static final String CODE_Gpt2 = "Gpt2";

    public static final String CODE_GnIA = "GnIA";

    public static final String CODE_GRUq = "GRUq";

    public static final String CODE_GRuF1S = "GRuF1S";

    public static final String CODE_bT9 = "bT9";

    public static final String CODE_GB = "GB";

    public static final String CODE_L = "L";

    public static final String CODE_GEGE = "GEGE";

    public static final String CODE_GY = "GY";

    public static final String CODE_GRDG = "GRDG";

    public static final String CODE_GRUtS = "GRUtS";

    public static final String CODE_GRuF1G = "GRuF1G";

    public static final String CODE_bTA0 = "bTA0";

    /**
     * A prefix of CODE_Gb2, CODE_Gb3, CODE_GbV and the GbP, GbS and GbC codes. It differs from
     * CODE_GB only by case.
     */
    public static final String CODE_Gb = "Gb";

    public static final String CODE_l = "l";

    public static final String CODE_GESX = "GESX";

    public static final String CODE_GYG = "GYG";

    public static final String CODE_GRDS = "GRDS";

    public static final String CODE_GRUtG = "GRUtG";

    public static final String CODE_GRuF2S = "GRuF2S";

    public static final String CODE_bTA1 = "bTA1";

    public static final String CODE_Gb2 = "Gb2";

    public static final String CODE_M = "M";

    public static final String CODE_GEGX = "GEGX";

    /**
     * A prefix of CODE_GC2, so only a whole-text comparison separates the two.
     */
    public static final String CODE_GC = "GC";

    public static final String CODE_GRNG = "GRNG";

    public static final String CODE_GRUsS = "GRUsS";

    public static final String CODE_GRuF2G = "GRuF2G";

    public static final String CODE_bTc = "bTc";

    public static final String CODE_Gb3 = "Gb3";

    public static final String CODE_N = "N";

    public static final String CODE_GkNS = "GkNS";

    public static final String CODE_GC2 = "GC2";

    public static final String CODE_GRNS = "GRNS";

    public static final String CODE_GRUsG = "GRUsG";

    public static final String CODE_IX = "IX";

    public static final String CODE_bTcG = "bTcG";

    public static final String CODE_GbV = "GbV";

    public static final String CODE_O = "O";

    public static final String CODE_GkNG = "GkNG";

    public static final String CODE_GMOS = "GMOS";

    public static final String CODE_GRW = "GRW";

    public static final String CODE_GRUoS = "GRUoS";

    public static final String CODE_IB = "IB";

    public static final String CODE_bTC = "bTC";

    public static final String CODE_GbPS = "GbPS";

    public static final String CODE_o = "o";

    public static final String CODE_GFM = "GFM";

    public static final String CODE_GMOG = "GMOG";

    public static final String CODE_GRFG = "GRFG";

    public static final String CODE_GRUoG = "GRUoG";

    public static final String CODE_Ib = "Ib";

    /**
     * Holds the same text as CODE_bTC, and both literals refer to one interned String. == and
     * equals() therefore cannot tell them apart, and a switch on String cannot use both as case
     * labels.
     */
    public static final String CODE_bTC_2 = "bTC";

    public static final String CODE_GbPG = "GbPG";

    public static final String CODE_P = "P";

    public static final String CODE_GfG = "GfG";

    public static final String CODE_GIDG = "GIDG";

    public static final String CODE_GRFS = "GRFS";

    public static final String CODE_GRUcS = "GRUcS";

    public static final String CODE_Id = "Id";

    public static final String CODE_bTD = "bTD";

    public static final String CODE_GbSS = "GbSS";

    public static final String CODE_p = "p";

    public static final String CODE_GfS = "GfS";

    public static final String CODE_GIDS = "GIDS";

    public static final String CODE_GRfG = "GRfG";

    public static final String CODE_GRUcG = "GRUcG";

    public static final String CODE_IT = "IT";

    public static final String CODE_bTE = "bTE";

    public static final String CODE_GbSG = "GbSG";

    public static final String CODE_S = "S";

    public static final String CODE_GFCG = "GFCG";

    public static final String CODE_GIFG = "GIFG";

    public static final String CODE_GRfS = "GRfS";

    public static final String CODE_GRUrS = "GRUrS";

    /**
     * CODE_H is a prefix of this text, so a startsWith() check against CODE_H also accepts it.
     */
    public static final String CODE_HH = "HH";

    public static final String CODE_bTO0 = "bTO0";

    public static final String CODE_GbCS = "GbCS";

    public static final String CODE_s = "s";

    public static final String CODE_GFCS = "GFCS";

    public static final String CODE_GIFS = "GIFS";

    public static final String CODE_GRQN = "GRQN";

    public static final String CODE_GRUrG = "GRUrG";

    public static final String CODE_Ia = "Ia";
}
