package com.syrano.steady;

/**
 * Signs the Trading Member's files: the counterpart of FMFileRename and
 * CUSTFileRename, on the ECN, e-courier and IOP folders of the sign folder.
 */
public final class TMFileRename extends FMFileRename {

	private static final String[] TMFileFolderList = { "ECNFlat(Equity)", "ECNFlat(F&O)", "ECNISOMT515(Equity)",
			"ECNISOMT515(F&O)", "ECOURIERFILE", "IOPFILE\\NSEIT", "IOPFILE\\FT", "IOPFILE\\BSE" };
	private static final String[] TMFileTypeList = { "ECNNFOFLAT", "ECNFOFLAT", "ECNNFOMT515", "ECNFOMT515",
			"ECOURIERFILE", "IOP_NSE.IT", "IOP_FT", "IOP_BSE" };

	public TMFileRename() {
		super(TMFileFolderList, TMFileTypeList);
	}
}
