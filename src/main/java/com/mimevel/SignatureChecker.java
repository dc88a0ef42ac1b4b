/*
 * Reads the app's signing certificates from PackageManager and hashes the first one with SHA-1. It
 * kills its own process if there is not exactly one certificate or if that digest matches no entry
 * in KnownSignatures. Application posts it to the main looper, and getSigningCertificates chooses
 * the API to use by platform level. A lookup that raises NameNotFoundException is rethrown wrapped
 * in an IllegalStateException.
 */
package com.mimevel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Process;

import com.mimevel.util.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

class SignatureChecker implements Runnable {

    private final Context context;

    public SignatureChecker(Context context) {
        this.context = context;
    }

    private Signature[] getSigningCertificates() throws NameNotFoundException {
        // API 28 added SigningInfo; older releases only offer the GET_SIGNATURES field.
        if (Build.VERSION.SDK_INT < 28) {
            return getLegacySignatures();
        } else {
            return getSigningHistory();
        }
    }

    private Signature[] getSigningHistory() throws NameNotFoundException {
        int flags = PackageManager.GET_SIGNING_CERTIFICATES;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), flags);
        if (packageInfo != null) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo != null) {
                // After a key rotation this history holds more than one certificate, and run
                // treats that as a mismatch.
                return signingInfo.getSigningCertificateHistory();
            }
        }
        // Reached when either the package info or its signing info is null.
        throw new IllegalStateException();
    }

    @SuppressLint("PackageManagerGetSignatures")
    private Signature[] getLegacySignatures() throws NameNotFoundException {
        int flags = PackageManager.GET_SIGNATURES;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), flags);
        if (packageInfo != null && packageInfo.signatures != null) {
            return packageInfo.signatures;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Every Java platform must provide SHA-1, so the catch only wraps an exception that is not
     * expected to occur.
     */
    private static byte[] sha1Digest(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(bytes);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private boolean isKnownSignature(byte[] signature) {
        for (String s : KnownSignatures.KNOWN_HASHES) {
            // Each hex entry is decoded on every call and compared byte by byte, so differences in
            // the letter case of the hex do not matter.
            if (Arrays.equals(Hex.decode(s), signature)) {
                return true;
            }
        }

        return false;
    }

    private void killApp() {
        int pid = Process.myPid();
        // killProcess on its own pid ends the app at once, and no lifecycle callbacks run.
        Process.killProcess(pid);
    }

    // Kills the process unless the app is signed by exactly one known certificate
    @Override
    public void run() {
        try {
            Signature[] signatures = getSigningCertificates();
            if (signatures.length != 1) {
                killApp();
            }

            Signature signature = signatures[0];
            // The digest is taken over the certificate's encoded bytes, and these must match
            // exactly for the check to pass.
            byte[] encoded = signature.toByteArray();
            byte[] sha1Digest = sha1Digest(encoded);

            if (!isKnownSignature(sha1Digest)) {
                killApp();
            }
        } catch (NameNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
