-- saturated_refrigerants.sql
--
-- Saturation tables of the app: one table per refrigerant, named by its lowercased
-- name (r22, r134a: pure refrigerants, one row per temperature; r407c: zeotropic
-- blend, one row per pressure, with bubble point Tf and dew point Tg).
-- Suffix f = saturated liquid, g = saturated vapour. In r407c the liquid columns
-- belong to the liquid at the bubble point and the vapour columns to the vapour at
-- the dew point; σ is at the bubble point.
--
-- Units:
--   T, Tf, Tg   °C
--   P           MPa (absolute)
--   ρf          kg/m³          (liquid density)
--   vg          m³/kg          (vapour specific volume)
--   hf, hg      kJ/kg
--   sf, sg      kJ/(kg·K)
--   Cpf, Cpg    kJ/(kg·K)
--   CpCvg       -              (Cp/Cv of the vapour)
--   cf, cg      m/s            (speed of sound)
--   μf, μg      μPa·s          (dynamic viscosity)
--   Kf, Kg      mW/(m·K)       (thermal conductivity)
--   σ           mN/m           (surface tension)
--
-- Source: the NIST reference models behind the ASHRAE Handbook—Fundamentals
-- refrigerant property tables and NIST REFPROP / Chemistry WebBook, as implemented
-- in CoolProp 8.0.0, IIR reference state (h = 200 kJ/kg and s = 1 kJ/(kg·K) for
-- saturated liquid at 0 °C):
--   R22    EOS Kamei et al. (1995); viscosity Bell (2016); conductivity McLinden
--          et al. (2000, ECS); surface tension Mulero et al. (2012).
--   R134a  EOS Tillner-Roth & Baehr (1994); viscosity Huber et al. (2003);
--          conductivity McLinden et al. (2000, ECS); surface tension Mulero et al. (2012).
--   R407C  R32/R125/R134a 23/25/52 % by mass; thermodynamic properties from the
--          mixture model of Lemmon & Jacobsen (2004) (R32: Tillner-Roth & Yokozeki
--          1997, R125: Lemmon & Jacobsen 2005, R134a: Tillner-Roth & Baehr 1994),
--          with the IIR reference applied to the blend (bubble-point liquid at 0 °C);
--          viscosity and conductivity from Geller et al. (2000, 2001), surface
--          tension from Okada et al. (1999), for the pseudo-pure blend (Lemmon 2003).
--
-- Make the .db from this file (from /work/main):
--   rm -f src/main/res/raw/saturated_refrigerants.db && sqlite3 src/main/res/raw/saturated_refrigerants.db < src/main/sql/saturated_refrigerants.sql

PRAGMA user_version = 1;

-- R22 (pure), saturated liquid (f) and vapour (g) at T.
CREATE TABLE r22 (
    T REAL,
    P REAL,
    ρf REAL,
    vg REAL,
    hf REAL,
    hg REAL,
    sf REAL,
    sg REAL,
    Cpf REAL,
    Cpg REAL,
    CpCvg REAL,
    cf REAL,
    cg REAL,
    μf REAL,
    μg REAL,
    Kf REAL,
    Kg REAL,
    σ REAL
);
--   T       P     ρf        vg     hf     hg     sf     sg    Cpf    Cpg  CpCvg    cf    cg    μf    μg    Kf    Kg     σ
INSERT INTO r22 VALUES (-40, 0.10523, 1406.8,   0.20521, 154.89, 388.13, 0.8227, 1.8231, 1.0905, 0.6083, 1.2367, 846.9, 160.3, 284.1, 10.71, 113.6, 7.700, 18.10);
INSERT INTO r22 VALUES (-30, 0.16389, 1377.2,   0.13553, 165.88, 392.69, 0.8687, 1.8015, 1.1049, 0.6349, 1.2441, 800.3, 161.8, 248.5, 11.19, 109.0, 8.265, 16.49);
INSERT INTO r22 VALUES (-20, 0.24531, 1346.5,  0.092681, 177.04, 397.06, 0.9135, 1.7826, 1.1227, 0.6650, 1.2551, 753.6, 162.8, 218.5, 11.67, 104.5, 8.863, 14.89);
INSERT INTO r22 VALUES (-10, 0.35479, 1314.7,  0.065266, 188.40, 401.20, 0.9572, 1.7658, 1.1439, 0.6994, 1.2704, 706.8, 163.3, 193.0, 12.16, 100.0, 9.500, 13.33);
INSERT INTO r22 VALUES (  0, 0.49799, 1281.5,  0.047105, 200.00, 405.05, 1.0000, 1.7507, 1.1692, 0.7390, 1.2912, 659.9, 163.3, 170.9, 12.65, 95.59, 10.19, 11.80);
INSERT INTO r22 VALUES ( 10, 0.68095, 1246.7,  0.034699, 211.87, 408.56, 1.0422, 1.7368, 1.1993, 0.7852, 1.3191, 612.7, 162.6, 151.8, 13.16, 91.17, 10.93, 10.29);
INSERT INTO r22 VALUES ( 20, 0.91002, 1209.9,  0.025989, 224.06, 411.66, 1.0838, 1.7238, 1.2356, 0.8404, 1.3566, 565.1, 161.3, 134.9, 13.68, 86.75, 11.75, 8.831);
INSERT INTO r22 VALUES ( 30,  1.1919, 1170.7,  0.019722, 236.62, 414.26, 1.1252, 1.7111, 1.2807, 0.9081, 1.4079, 516.8, 159.2, 119.9, 14.23, 82.30, 12.69, 7.409);
INSERT INTO r22 VALUES ( 40,  1.5336, 1128.5,  0.015107, 249.65, 416.25, 1.1665, 1.6985, 1.3389, 0.9948, 1.4800, 467.6, 156.4, 106.6, 14.83, 77.80, 13.78, 6.034);
INSERT INTO r22 VALUES ( 50,  1.9427, 1082.3,  0.011634, 263.25, 417.44, 1.2080, 1.6852, 1.4191, 1.1126, 1.5863, 417.0, 152.6, 94.57, 15.51, 73.21, 15.12, 4.716);
INSERT INTO r22 VALUES ( 60,  2.4275, 1030.4, 0.0089613, 277.61, 417.55, 1.2504, 1.6705, 1.5392, 1.2872, 1.7548, 364.3, 147.7, 83.56, 16.31, 68.49, 16.89, 3.465);

-- R134a (pure), saturated liquid (f) and vapour (g) at T.
CREATE TABLE r134a (
    T REAL,
    P REAL,
    ρf REAL,
    vg REAL,
    hf REAL,
    hg REAL,
    sf REAL,
    sg REAL,
    Cpf REAL,
    Cpg REAL,
    CpCvg REAL,
    cf REAL,
    cg REAL,
    μf REAL,
    μg REAL,
    Kf REAL,
    Kg REAL,
    σ REAL
);
--   T        P     ρf       vg     hf     hg     sf     sg    Cpf    Cpg  CpCvg    cf    cg    μf    μg    Kf    Kg     σ
INSERT INTO r134a VALUES (-40, 0.051209, 1417.7,  0.36108, 148.14, 374.00, 0.7956, 1.7643, 1.2546, 0.7490, 1.1478, 807.2, 143.6, 467.0, 9.269, 110.6, 8.174, 17.29);
INSERT INTO r134a VALUES (-30, 0.084378, 1388.4,  0.22594, 160.79, 380.32, 0.8486, 1.7515, 1.2729, 0.7809, 1.1515, 760.3, 145.2, 401.0, 9.636, 105.8, 8.991, 15.78);
INSERT INTO r134a VALUES (-20,  0.13273, 1358.3,  0.14739, 173.64, 386.55, 0.9002, 1.7413, 1.2930, 0.8158, 1.1578, 713.8, 146.3, 347.6, 9.999, 101.1, 9.817, 14.30);
INSERT INTO r134a VALUES (-10,  0.20060, 1327.1, 0.099590, 186.70, 392.66, 0.9506, 1.7334, 1.3156, 0.8544, 1.1668, 667.6, 146.9, 303.6, 10.36, 96.49, 10.66, 12.85);
INSERT INTO r134a VALUES (  0,  0.29280, 1294.8, 0.069309, 200.00, 398.60, 1.0000, 1.7271, 1.3410, 0.8972, 1.1793, 621.6, 146.9, 266.5, 10.73, 92.01, 11.51, 11.43);
INSERT INTO r134a VALUES ( 10,  0.41461, 1261.0, 0.049442, 213.58, 404.32, 1.0485, 1.7221, 1.3704, 0.9455, 1.1961, 575.7, 146.4, 234.9, 11.10, 87.62, 12.40, 10.04);
INSERT INTO r134a VALUES ( 20,  0.57171, 1225.3, 0.035997, 227.47, 409.75, 1.0962, 1.7180, 1.4049, 1.0007, 1.2188, 529.6, 145.1, 207.4, 11.49, 83.29, 13.34, 8.692);
INSERT INTO r134a VALUES ( 30,  0.77020, 1187.5, 0.026642, 241.72, 414.82, 1.1435, 1.7145, 1.4465, 1.0655, 1.2495, 483.2, 143.2, 183.1, 11.91, 78.99, 14.34, 7.381);
INSERT INTO r134a VALUES ( 40,   1.0166, 1146.7, 0.019966, 256.41, 419.43, 1.1905, 1.7111, 1.4984, 1.1445, 1.2921, 436.4, 140.3, 161.4, 12.37, 74.72, 15.45, 6.115);
INSERT INTO r134a VALUES ( 50,   1.3179, 1102.3, 0.015089, 271.62, 423.44, 1.2375, 1.7072, 1.5661, 1.2461, 1.3537, 389.0, 136.6, 141.8, 12.92, 70.43, 16.74, 4.898);
INSERT INTO r134a VALUES ( 60,   1.6818, 1052.9, 0.011444, 287.50, 426.63, 1.2848, 1.7024, 1.6602, 1.3868, 1.4481, 340.5, 131.7, 123.6, 13.59, 66.10, 18.33, 3.737);

-- R407C (R32/R125/R134a 23/25/52 % by mass, zeotropic). Tf = bubble point, Tg = dew point;
-- liquid columns at the bubble point (Tf), vapour columns at the dew point (Tg), σ at Tf.
CREATE TABLE r407c (
    P REAL,
    Tf REAL,
    Tg REAL,
    ρf REAL,
    vg REAL,
    hf REAL,
    hg REAL,
    sf REAL,
    sg REAL,
    Cpf REAL,
    Cpg REAL,
    CpCvg REAL,
    cf REAL,
    cg REAL,
    μf REAL,
    μg REAL,
    Kf REAL,
    Kg REAL,
    σ REAL
);
--       P     Tf     Tg     ρf        vg     hf     hg     sf     sg    Cpf    Cpg  CpCvg    cf    cg    μf    μg    Kf    Kg     σ
INSERT INTO r407c VALUES (0.10000, -43.90, -36.90, 1381.5,   0.21865, 140.32, 389.59, 0.7635, 1.8349, 1.3120, 0.7855, 1.1900, 805.8, 157.8, 362.2, 9.528, 115.6, 8.542, 16.85);
INSERT INTO r407c VALUES (0.20000, -28.41, -21.69, 1333.0,   0.11347, 160.87, 398.23, 0.8499, 1.8069, 1.3394, 0.8476, 1.2043, 729.9, 159.5, 296.8, 10.21, 108.1, 9.822, 14.42);
INSERT INTO r407c VALUES (0.30000, -18.19, -11.66, 1299.5,  0.076991, 174.71, 403.62, 0.9050, 1.7917, 1.3624, 0.8945, 1.2187, 680.1, 159.8, 260.5, 10.66, 103.4, 10.71, 12.85);
INSERT INTO r407c VALUES (0.40000, -10.33,  -3.97, 1272.8,  0.058296, 185.52, 407.55, 0.9465, 1.7814, 1.3834, 0.9344, 1.2330, 641.9, 159.7, 235.7, 11.02, 99.81, 11.41, 11.67);
INSERT INTO r407c VALUES (0.60000,   1.70,   7.79, 1230.0,  0.039147, 202.42, 413.15, 1.0087, 1.7672, 1.4224, 1.0040, 1.2625, 583.2, 158.6, 202.5, 11.61, 94.44, 12.56, 9.907);
INSERT INTO r407c VALUES (0.80000,  11.00,  16.85, 1194.9,  0.029327, 215.83, 417.03, 1.0561, 1.7571, 1.4600, 1.0670, 1.2937, 537.4, 157.0, 180.2, 12.10, 90.36, 13.50, 8.583);
INSERT INTO r407c VALUES ( 1.0000,  18.69,  24.32, 1164.1,  0.023322, 227.19, 419.89, 1.0950, 1.7491, 1.4979, 1.1282, 1.3275, 499.2, 155.2, 163.8, 12.57, 87.00, 14.34, 7.516);
INSERT INTO r407c VALUES ( 1.5000,  33.83,  38.97, 1097.7,  0.015122, 250.48, 424.26, 1.1713, 1.7328, 1.5995, 1.2889, 1.4283, 422.6, 150.0, 135.6, 13.70, 80.33, 16.21, 5.496);
INSERT INTO r407c VALUES ( 2.0000,  45.59,  50.25, 1038.5,  0.010890, 269.66, 426.09, 1.2311, 1.7184, 1.7218, 1.4831, 1.5638, 361.3, 144.2, 116.8, 14.91, 74.98, 17.95, 4.018);
INSERT INTO r407c VALUES ( 2.5000,  55.34,  59.51,  981.8, 0.0082692, 286.60, 426.06, 1.2819, 1.7038, 1.8841, 1.7445, 1.7585, 308.2, 138.2, 102.5, 16.30, 70.27, 19.71, 2.864);
