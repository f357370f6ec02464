/*
 * Fixed set of file kinds, each carrying a short code string; getEnum maps a code back to its
 * constant.
 */
package com.syrano.steady;

public enum FileType {

	IOP_FILE("IOP"),
	ECOURIER_FILE("ECOURIER"),
	
	// CSC Files starts..
	CSC_NFO_FLAT_FILE("CSCNFOFLAT"),
	CSC_FO_FLAT_FILE("CSCFOFLAT"),
	INSTR_EQT_FLAT_FILE("INSTREQTFLAT"),
	CSC_NFO_MT598_FILE("CSCNFOMT598"),
	CSC_FO_MT598_FILE("CSCFOMT598"),
	INSTR_EQT_MTX_FILE("INSTREQTMTX"),
	// ends ..
	
	// ECN Files starts..
	ECN_NFO_FLAT_FILE("ECNNFOFLAT"),
	ECN_FO_FLAT_FILE("ECNFOFLAT"),
	ECN_NFO_MT515_FILE("ECNNFOMT515"),
	ECN_FO_MT515_FILE("ECNFOMT515"),
	// ends..
	
	
	// CUSTODIAN Files starts..
	CUSTCSC_NFO_FLAT_FILE("CUSTCSCNFOFLAT"),
	CUSTCSC_FO_FLAT_FILE("CUSTCSCFOFLAT"),
	CUSTCSC_NFO_MT548_FILE("CUSTCSCNFOMT548"),
	CUSTCSC_FO_MT548_FILE("CUSTCSCFOMT548"),
	INSTR_EQT_MT548_FILE("INSTREQTMT548"),
	INSTR_DBT_MT548_FILE("INSTRDBTMT548")
	// ends..
	
	;
	
	private final String enumVal;
	
	FileType(String val) {
		this.enumVal = val;
	}
	
	public String getValue() {
		return enumVal;
	}
	
	/**
	 * Scans every constant, comparing case-insensitively against the trimmed input, so " cscfoflat
	 * " yields CSC_FO_FLAT_FILE. Null or unmatched input gives null. The loop does not stop at a
	 * match, so if two codes matched, the later constant would win.
	 */
	public static FileType getEnum(String val) {
		FileType array[] = values();
		FileType returnVal = null;
		for(FileType enm : array) {
			if(val != null && enm.enumVal.equalsIgnoreCase(val.trim())) {
				returnVal = enm;
			}
		}
		return returnVal;
	}
}
