/*
 * Holds fixed tables of integer ids as public static final int arrays, most followed by int
 * constants that name positions inside that array. A constant such as attrList7Index5 is
 * meaningful only as a subscript into its own array, and its value equals the number in its
 * suffix. Reordering, inserting or removing an entry shifts every later position, so each affected
 * constant must change with it. The same id can sit in several arrays at different positions, so a
 * constant from one array must not be used to read another. Two arrays are empty and have no valid
 * subscript.
 */
package app.resources.ids;

/**
 * Styleable attribute arrays and the indexes into them.
 */
public final class StyleableIds {
    /**
     * Holds 29 entries in ascending order; the index constants below cover 18 of these positions.
     */
    public static final int[] resourceIdList = new int[] {
        2130968640, 2130968647, 2130968648, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865,
        2130968866, 2130968905, 2130968924, 2130968925, 2130968956, 2130969074, 2130969082, 2130969088,
        2130969089, 2130969093, 2130969104, 2130969130, 2130969259, 2130969378, 2130969429, 2130969436,
        2130969437, 2130969542, 2130969546, 2130969665, 2130969679
    };
    /**
     * Constants exist for positions 0-3, 7, 9, 10, 12-15, 17, 20, 22 and 25-28. Positions 4-6, 8,
     * 11, 16, 18, 19, 21, 23 and 24 have none, and resourceIdListIndex28 names the last entry.
     */
    public static final int resourceIdListIndex0 = 0;
    public static final int resourceIdListIndex1 = 1;
    public static final int resourceIdListIndex2 = 2;
    public static final int resourceIdListIndex3 = 3;
    public static final int resourceIdListIndex7 = 7;
    public static final int resourceIdListIndex9 = 9;
    public static final int resourceIdListIndex10 = 10;
    public static final int resourceIdListIndex12 = 12;
    public static final int resourceIdListIndex13 = 13;
    public static final int resourceIdListIndex14 = 14;
    public static final int resourceIdListIndex15 = 15;
    public static final int resourceIdListIndex17 = 17;
    public static final int resourceIdListIndex20 = 20;
    /**
     * Position 22 holds 2130969429, which also sits at attrList28 position 4 and attrList31
     * position 17, so one id has three different subscripts.
     */
    public static final int resourceIdListIndex22 = 22;
    public static final int resourceIdListIndex25 = 25;
    public static final int resourceIdListIndex26 = 26;
    public static final int resourceIdListIndex27 = 27;
    public static final int resourceIdListIndex28 = 28;
    /**
     * Holds one entry; the same value opens attrList19, which declares no index constants.
     */
    public static final int[] themeAttrList =
          { 16842931
          };
    public static final int themeAttrListIndex0 = 0;
    /**
     * Holds a single entry, so viewAttrListIndex0 is its only valid subscript.
     */
    public static final int[] viewAttrList =
          { 16843071
          };
    public static final int viewAttrListIndex0 = 0;
    /**
     * Has zero length, so no subscript is valid and no index constant comes with it; reading
     * element 0 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] emptyAttrList = new int[] {};
    /**
     * Holds six entries, five of them shared with resourceIdList at other positions: 2130969074 is
     * position 3 here but position 13 there.
     */
    public static final int[] styleableAttrList =
          { 2130968640, 2130968647, 2130968779, 2130969074, 2130969546, 2130969679
          };
    /**
     * Position 1 has no constant; only positions 0 and 2-5 are named.
     */
    public static final int styleableAttrListIndex0 = 0;
    public static final int styleableAttrListIndex2 = 2;
    public static final int styleableAttrListIndex3 = 3;
    public static final int styleableAttrListIndex4 = 4;
    public static final int styleableAttrListIndex5 = 5;
    /**
     * Holds two entries, and no index constants are declared for them.
     */
    public static final int[] attrList6 =
          { 2130968983, 2130969110
          };
    /**
     * Holds eight entries, and every position 0-7 has a named constant.
     */
    public static final int[] attrList7 =
          { 16842994, 2130968712, 2130968715, 2130969248, 2130969249, 2130969374, 2130969489, 2130969497
          };
    public static final int attrList7Index0 = 0;
    public static final int attrList7Index1 = 1;
    public static final int attrList7Index2 = 2;
    public static final int attrList7Index3 = 3;
    public static final int attrList7Index4 = 4;
    public static final int attrList7Index5 = 5;
    public static final int attrList7Index6 = 6;
    public static final int attrList7Index7 = 7;
    /**
     * Is empty like emptyAttrList and likewise has no index constants.
     */
    public static final int[] attrList8 = new int[] {};
    /**
     * Holds four entries; constants name positions 1-3 but not position 0.
     */
    public static final int[] attrList9 =
          { 16843033, 2130969510, 2130969662, 2130969663
          };
    public static final int attrList9Index1 = 1;
    public static final int attrList9Index2 = 2;
    public static final int attrList9Index3 = 3;
    /**
     * Holds four entries, and all positions are named.
     */
    public static final int[] attrList10 =
          { 16843074, 2130969655, 2130969656, 2130969657
          };
    public static final int attrList10Index0 = 0;
    public static final int attrList10Index1 = 1;
    public static final int attrList10Index2 = 2;
    public static final int attrList10Index3 = 3;
    /**
     * Holds seven entries, all named. Its first value, 16842804, also opens attrList12 and
     * attrList27, and neither of those names position 0.
     */
    public static final int[] attrList11 =
          { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
          };
    public static final int attrList11Index0 = 0;
    public static final int attrList11Index1 = 1;
    public static final int attrList11Index2 = 2;
    public static final int attrList11Index3 = 3;
    public static final int attrList11Index4 = 4;
    public static final int attrList11Index5 = 5;
    public static final int attrList11Index6 = 6;
    /**
     * Holds 22 entries; constants name positions 1-15, 18 and 19, which leaves 0, 16, 17, 20 and
     * 21 unnamed.
     */
    public static final int[] attrList12 =
          { 16842804, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968937, 2130968938,
            2130968939, 2130968940, 2130968942, 2130968943, 2130968944, 2130968945, 2130968960, 2130969016,
            2130969052, 2130969061, 2130969156, 2130969241, 2130969588, 2130969637
          };
    public static final int attrList12Index1 = 1;
    public static final int attrList12Index2 = 2;
    public static final int attrList12Index3 = 3;
    public static final int attrList12Index4 = 4;
    public static final int attrList12Index5 = 5;
    public static final int attrList12Index6 = 6;
    public static final int attrList12Index7 = 7;
    public static final int attrList12Index8 = 8;
    public static final int attrList12Index9 = 9;
    public static final int attrList12Index10 = 10;
    public static final int attrList12Index11 = 11;
    public static final int attrList12Index12 = 12;
    public static final int attrList12Index13 = 13;
    public static final int attrList12Index14 = 14;
    public static final int attrList12Index15 = 15;
    public static final int attrList12Index18 = 18;
    public static final int attrList12Index19 = 19;
    /**
     * Holds 127 entries in ascending order, the largest array here; only 14 positions get
     * constants.
     */
    public static final int[] attrList13 =
          { 16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968632,
            2130968683, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968716, 2130968717,
            2130968733, 2130968744, 2130968792, 2130968793, 2130968794, 2130968796, 2130968797, 2130968798,
            2130968799, 2130968824, 2130968826, 2130968847, 2130968876, 2130968921, 2130968922, 2130968923,
            2130968927, 2130968932, 2130968949, 2130968950, 2130968953, 2130968954, 2130968955, 2130969088,
            2130969102, 2130969244, 2130969245, 2130969246, 2130969247, 2130969250, 2130969251, 2130969252,
            2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969407, 2130969408,
            2130969409, 2130969428, 2130969430, 2130969441, 2130969443, 2130969444, 2130969445, 2130969463,
            2130969464, 2130969465, 2130969466, 2130969507, 2130969508, 2130969553, 2130969611, 2130969613,
            2130969614, 2130969615, 2130969617, 2130969618, 2130969619, 2130969620, 2130969626, 2130969627,
            2130969682, 2130969683, 2130969685, 2130969686, 2130969721, 2130969732, 2130969733, 2130969734,
            2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741
          };
    public static final int attrList13Index0 = 0;
    public static final int attrList13Index1 = 1;
    /**
     * Position 86 holds 2130969407.
     */
    public static final int attrList13Index86 = 86;
    /**
     * Positions 116 through 126 are the last eleven, ending at the final entry. With 127 entries,
     * any constant above 126 would be out of range.
     */
    public static final int attrList13Index116 = 116;
    public static final int attrList13Index117 = 117;
    public static final int attrList13Index118 = 118;
    public static final int attrList13Index119 = 119;
    public static final int attrList13Index120 = 120;
    public static final int attrList13Index121 = 121;
    public static final int attrList13Index122 = 122;
    public static final int attrList13Index123 = 123;
    public static final int attrList13Index124 = 124;
    public static final int attrList13Index125 = 125;
    public static final int attrList13Index126 = 126;
    /**
     * Holds a single entry, named by attrList14Index0.
     */
    public static final int[] attrList14 =
          { 2130968618
          };
    public static final int attrList14Index0 = 0;
    /**
     * Holds four entries, all named.
     */
    public static final int[] attrList15 =
          { 16843016, 2130968730, 2130968731, 2130968732
          };
    public static final int attrList15Index0 = 0;
    public static final int attrList15Index1 = 1;
    public static final int attrList15Index2 = 2;
    public static final int attrList15Index3 = 3;
    /**
     * Also holds four entries with every position named.
     */
    public static final int[] attrList16 =
          { 16843015, 2130968709, 2130968718, 2130968719
          };
    public static final int attrList16Index0 = 0;
    public static final int attrList16Index1 = 1;
    public static final int attrList16Index2 = 2;
    public static final int attrList16Index3 = 3;
    /**
     * Holds eight entries, and no index constants are declared for them.
     */
    public static final int[] attrList17 =
          { 2130968629, 2130968630, 2130968666, 2130968791, 2130968941, 2130969068, 2130969506, 2130969640
          };
    /**
     * Holds nine entries; constants cover positions 0-8, so every entry is named.
     */
    public static final int[] attrList18 =
          { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968925, 2130968930, 2130969321, 2130969485
          };
    public static final int attrList18Index0 = 0;
    public static final int attrList18Index1 = 1;
    public static final int attrList18Index2 = 2;
    public static final int attrList18Index3 = 3;
    public static final int attrList18Index4 = 4;
    public static final int attrList18Index5 = 5;
    public static final int attrList18Index6 = 6;
    public static final int attrList18Index7 = 7;
    public static final int attrList18Index8 = 8;
    /**
     * Holds four entries, none named; position 0 repeats the only value in themeAttrList.
     */
    public static final int[] attrList19 =
          { 16842931, 16842996, 16842997, 16843137
          };
    /**
     * Holds two entries, both named.
     */
    public static final int[] attrList20 =
          { 16843436, 16843437
          };
    public static final int attrList20Index0 = 0;
    public static final int attrList20Index1 = 1;
    /**
     * Holds six entries, all named. Five of its values recur in attrList22 one or two places
     * later: 16843156 is attrList21Index2 but attrList22Index4.
     */
    public static final int[] attrList21 =
          { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232
          };
    public static final int attrList21Index0 = 0;
    public static final int attrList21Index1 = 1;
    public static final int attrList21Index2 = 2;
    public static final int attrList21Index3 = 3;
    public static final int attrList21Index4 = 4;
    public static final int attrList21Index5 = 5;
    /**
     * Holds 23 entries, with constants for every position 0-22.
     */
    public static final int[] attrList22 =
          { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968620, 2130968860,
            2130969099, 2130969100, 2130969385, 2130969483, 2130969688
          };
    public static final int attrList22Index0 = 0;
    public static final int attrList22Index1 = 1;
    public static final int attrList22Index2 = 2;
    public static final int attrList22Index3 = 3;
    public static final int attrList22Index4 = 4;
    public static final int attrList22Index5 = 5;
    public static final int attrList22Index6 = 6;
    public static final int attrList22Index7 = 7;
    public static final int attrList22Index8 = 8;
    public static final int attrList22Index9 = 9;
    public static final int attrList22Index10 = 10;
    public static final int attrList22Index11 = 11;
    public static final int attrList22Index12 = 12;
    public static final int attrList22Index13 = 13;
    public static final int attrList22Index14 = 14;
    public static final int attrList22Index15 = 15;
    public static final int attrList22Index16 = 16;
    public static final int attrList22Index17 = 17;
    public static final int attrList22Index18 = 18;
    public static final int attrList22Index19 = 19;
    public static final int attrList22Index20 = 20;
    public static final int attrList22Index21 = 21;
    public static final int attrList22Index22 = 22;
    /**
     * Holds nine entries; only positions 1, 5, 7 and 8 are named.
     */
    public static final int[] attrList23 =
          { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969434, 2130969536
          };
    public static final int attrList23Index1 = 1;
    public static final int attrList23Index5 = 5;
    public static final int attrList23Index7 = 7;
    public static final int attrList23Index8 = 8;
    /**
     * Holds three entries; positions 0 and 2 are named and position 1 is not. The value at
     * position 0, 16843126, is at position 1 in attrList28.
     */
    public static final int[] attrList24 =
          { 16843126, 16843465, 2130969397
          };
    public static final int attrList24Index0 = 0;
    public static final int attrList24Index2 = 2;
    /**
     * Holds one entry and has no index constant.
     */
    public static final int[] attrList25 =
          { 2130969520
          };
    /**
     * Holds two entries, both named.
     */
    public static final int[] attrList26 =
          { 2130969399, 2130969405
          };
    public static final int attrList26Index0 = 0;
    public static final int attrList26Index1 = 1;
    /**
     * Holds 27 entries, 17 of them named. Positions 0, 3, 4, 7, 8, 9, 14, 15, 22 and 25 have no
     * constant, and attrList27Index26 names the last entry.
     */
    public static final int[] attrList27 =
          { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968622, 2130968623,
            2130968633, 2130968772, 2130968852, 2130968915, 2130969070, 2130969073, 2130969081, 2130969101,
            2130969158, 2130969438, 2130969439, 2130969460, 2130969461, 2130969462, 2130969541, 2130969550,
            2130969716, 2130969723
          };
    public static final int attrList27Index1 = 1;
    public static final int attrList27Index2 = 2;
    public static final int attrList27Index5 = 5;
    public static final int attrList27Index6 = 6;
    public static final int attrList27Index10 = 10;
    public static final int attrList27Index11 = 11;
    public static final int attrList27Index12 = 12;
    public static final int attrList27Index13 = 13;
    public static final int attrList27Index16 = 16;
    public static final int attrList27Index17 = 17;
    public static final int attrList27Index18 = 18;
    public static final int attrList27Index19 = 19;
    public static final int attrList27Index20 = 20;
    public static final int attrList27Index21 = 21;
    public static final int attrList27Index23 = 23;
    public static final int attrList27Index24 = 24;
    public static final int attrList27Index26 = 26;
    /**
     * Holds five entries, all named; position 4 holds the value that resourceIdList keeps at
     * position 22.
     */
    public static final int[] attrList28 =
          { 16842930, 16843126, 16843131, 16843362, 2130969429
          };
    public static final int attrList28Index0 = 0;
    public static final int attrList28Index1 = 1;
    public static final int attrList28Index2 = 2;
    public static final int attrList28Index3 = 3;
    public static final int attrList28Index4 = 4;
    /**
     * Holds 14 entries, and no index constants are declared for them.
     */
    public static final int[] attrList29 =
          { 16843044, 16843045, 16843074, 2130969488, 2130969509, 2130969551, 2130969552, 2130969554,
            2130969649, 2130969650, 2130969651, 2130969693, 2130969703, 2130969704
          };
    /**
     * Holds 16 entries; constants cover positions 0-5 and 10-15 and skip 6-9.
     */
    public static final int[] attrList30 =
          { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969052, 2130969061, 2130969588, 2130969637
          };
    public static final int attrList30Index0 = 0;
    public static final int attrList30Index1 = 1;
    public static final int attrList30Index2 = 2;
    public static final int attrList30Index3 = 3;
    public static final int attrList30Index4 = 4;
    public static final int attrList30Index5 = 5;
    public static final int attrList30Index10 = 10;
    public static final int attrList30Index11 = 11;
    public static final int attrList30Index12 = 12;
    public static final int attrList30Index13 = 13;
    public static final int attrList30Index14 = 14;
    public static final int attrList30Index15 = 15;
    /**
     * Holds 30 entries; every position except 1 is named, through attrList31Index29 at the end.
     */
    public static final int[] attrList31 =
          { 16842927, 16843072, 2130968710, 2130968780, 2130968781, 2130968861, 2130968862, 2130968863,
            2130968864, 2130968865, 2130968866, 2130969259, 2130969261, 2130969314, 2130969322, 2130969375,
            2130969376, 2130969429, 2130969542, 2130969544, 2130969545, 2130969665, 2130969669, 2130969670,
            2130969671, 2130969672, 2130969673, 2130969674, 2130969676, 2130969677
          };
    public static final int attrList31Index0 = 0;
    public static final int attrList31Index2 = 2;
    public static final int attrList31Index3 = 3;
    public static final int attrList31Index4 = 4;
    public static final int attrList31Index5 = 5;
    public static final int attrList31Index6 = 6;
    public static final int attrList31Index7 = 7;
    public static final int attrList31Index8 = 8;
    public static final int attrList31Index9 = 9;
    public static final int attrList31Index10 = 10;
    public static final int attrList31Index11 = 11;
    public static final int attrList31Index12 = 12;
    public static final int attrList31Index13 = 13;
    public static final int attrList31Index14 = 14;
    public static final int attrList31Index15 = 15;
    public static final int attrList31Index16 = 16;
    public static final int attrList31Index17 = 17;
    public static final int attrList31Index18 = 18;
    public static final int attrList31Index19 = 19;
    public static final int attrList31Index20 = 20;
    public static final int attrList31Index21 = 21;
    public static final int attrList31Index22 = 22;
    public static final int attrList31Index23 = 23;
    public static final int attrList31Index24 = 24;
    public static final int attrList31Index25 = 25;
    public static final int attrList31Index26 = 26;
    public static final int attrList31Index27 = 27;
    public static final int attrList31Index28 = 28;
    public static final int attrList31Index29 = 29;
    /**
     * Holds five entries; only the first and last positions, 0 and 4, are named.
     */
    public static final int[] attrList32 =
          { 16842752, 16842970, 2130969401, 2130969404, 2130969639
          };
    public static final int attrList32Index0 = 0;
    public static final int attrList32Index4 = 4;
    /**
     * Holds three entries, all named.
     */
    public static final int[] attrList33 =
          { 16842964, 2130968649, 2130968650
          };
    public static final int attrList33Index0 = 0;
    public static final int attrList33Index1 = 1;
    public static final int attrList33Index2 = 2;
    /**
     * Holds three entries, all named. 16842994 sits at position 1 here but at position 0 of
     * attrList7, and 16842960 also appears in attrList21 and attrList22.
     */
    public static final int[] attrList34 =
          { 16842960, 16842994, 16842995
          };
    public static final int attrList34Index0 = 0;
    public static final int attrList34Index1 = 1;
    public static final int attrList34Index2 = 2;
}
