/*
 * Declares a package-private interface that holds only constants: two strings and a set of int
 * codes, which code in this package can read by name or by implementing the interface.
 */
package com.baidu.location;

import android.os.Environment;

interface a1 {
	String o = "baidu_location_service";
	/**
	 * Evaluated once, when the interface is first initialized, so the value keeps the external
	 * storage path as it was at that moment, with a fixed subdirectory appended.
	 */
	String P = Environment.getExternalStorageDirectory().getPath()+"/baidu/tempdata";

	 /**
	  * Every interface field is implicitly public, static and final whatever modifiers are
	  * written, so these ints are compile-time constants that get inlined into the code that reads
	  * them.
	  */
	 public int A = 62;
	 public int B = 91;
	 public int byte_ = 203;
	 public int C = 71;
	 public int c_3 = 26;
	 public int case_ = 25;
	 public int char_ = 2;
	 public int D = 41;
	 public int d_3 = 12;
	 public int E = 81;
	 public int e_3 = 14;
	 public int else_ = 111;
	 public int F = 56;
	 public int f_3 = 202;
	 public int G = 54;
	 public int g_6 = 24;
	 public int goto_ = 208;
	 public int H = 301;
	 public int h_5 = 204;
	 public int I = 55;
	 public int J = 51;
	 public int j_6 = 0;
	 public int K = 53;
	 public int k_2 = 42;
	 public int L = 13;
	 public int l_2 = 52;
	 public int long_ = 92;
	 public int b = 43;
	 public int i = 209;
	 public int m = 110;
	 public int w = 15;
	 public int M = 12000;
	 public int N = 22;
	 public int n_2 = 31;
	 public int O = 65;
	 public int p_2 = 206;
	 public int q_2 = 3;
	 public int Q = 207;
	 public int r_2 = 101;
	 public int R = 21;
	 public int s_3 = 57;
	 public int S = 1;
	 public int t_3 = 28;
	 public int T = 61;
	 public int u_3 = 23;
	 public int U = 64;
	 public int v_2 = 27;
	 public int V = 5120;
	 public int void_ = 1;
	 public int W = 205;
	 public int X = 11;
	 public int x_2 = 4;
	 public int y_2 = 63;
	 public int z_2 = 201;
}
