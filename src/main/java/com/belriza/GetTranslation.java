package com.belriza;

import java.util.ArrayList;

/**
 * One result of the translation service's JSON reply; dst is the translated text.
 */
public class GetTranslation {

	public String dst;

	public String getDst() {
		return dst;
	}

	public static class GetTranslationRequest {
		public ArrayList<GetTranslation> trans_result;
	}
}
