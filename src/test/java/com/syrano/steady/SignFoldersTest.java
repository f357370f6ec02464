package com.syrano.steady;

import static com.syrano.AgentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrano.ui.ListFiles;
import com.syvoria.utils.Preferences;
import com.tcs.jie.signer.JSign;

import java.io.File;

import org.junit.Test;

/** Signing in the Fund Manager's and the Custodian's sign folders (the Trading Member's runs in TransfersTest). */
public class SignFoldersTest
{
	private static File signed(String sUser, String sName) throws Exception
	{
		File f = new File(WORK, "upload/" + sUser + "/" + sName);
		assertTrue(sName + " in the upload folder", f.exists());
		assertNull(ListFiles.validateSignatureFile(f));
		return f;
	}

	@Test
	public void fundManagerAndCustodianFilesAreSignedAndPrefixedWithTheirType() throws Exception
	{
		newWorkFolder(folders("Fund Manager"));
		Preferences oPrefs = preferences();
		oPrefs.setUsername("fm1");
		File oFlat = new File(WORK, "sign/CSCFlat(Equity)/FM1.txt");
		File oCourier = new File(WORK, "sign/ECOURIERFILE/ECOURIER_FM_1.txt");
		write(oFlat, "fund manager flat\n");
		write(oCourier, "courier\n");

		new FMFileRename().run();
		assertTrue(read(signed("fm1", "CSCNFOFLAT_FM1.txt")).startsWith("fund manager flat\n-----BEGIN PKCS7-----"));
		signed("fm1", "ECOURIER_FM_1.txt");
		assertFalse(oFlat.exists());
		assertFalse(oCourier.exists());
		assertEquals(JSign.STR_ISSUER_DN, oPrefs.getM_sIssuer_dn());

		oPrefs.setSteadyUserType("Custodian");
		oPrefs.setUsername("cust1");
		File oCust = new File(WORK, "sign/CUSTCSCISOMT548(F&O)/C1.txt");
		write(oCust, "custodian\n");
		new CUSTFileRename().run();
		signed("cust1", "CUSTCSCFOMT548_C1.txt");
		assertFalse(oCust.exists());
	}

	@Test
	public void aFileInTheUsersUploadFolderIsNotSignedAgainAndNoFileIsLost() throws Exception
	{
		newWorkFolder(folders("Fund Manager"));
		preferences().setUsername("fm1");
		File oUploaded = new File(WORK, "upload/fm1/CSCNFOFLAT_D1.txt");
		write(oUploaded, "first\n-----BEGIN PKCS7-----\nc2ln\n-----END PKCS7-----");
		write(new File(WORK, "sign/CSCFlat(Equity)/D1.txt"), "again\n");
		write(new File(WORK, "sign/CSCFlat(Equity)/D2.at"), "not a filtered extension\n");
		new FMFileRename().run();
		assertTrue(read(oUploaded).startsWith("first\n"));
		assertEquals("again\n", read(new File(WORK, "failure/" + today() + "/CSCNFOFLAT_D1.txt")));
		signed("fm1", "CSCNFOFLAT_D2.at");

		// a copy that cannot be written keeps the original
		preferences().setUsername("cust1");
		File oFiltered = new File(WORK, "sign/ECOURIERFILE/C2.tmp");
		write(oFiltered, "kept\n");
		new File(WORK, "failure/" + today() + "/C2.tmp").mkdirs();
		new CUSTFileRename().run();
		assertTrue(oFiltered.exists());
	}
}
