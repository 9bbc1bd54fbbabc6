/*
 * Maven goal "sign", bound to the package phase, that signs a job's zip artifact. It reads the
 * license path, keystore settings and encrypted passwords from the session's system properties and
 * validates a time-limited session id. It then finds the job zip in the build directory and has
 * TalendZipSigner write the signature into a fresh file beside it. On success that file is moved
 * over the original. In every case a leftover signing file is deleted. The goal returns early when
 * signing is disabled, when the project has no talend.job.id, or when no zip is found.
 */
package org.talend.signature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcher;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcherException;
import org.talend.signature.keystore.KeyStoreBean;
import org.talend.signature.keystore.KeyStoreManager;

@Mojo(name = "sign", defaultPhase = LifecyclePhase.PACKAGE)
public class SignExecutor extends AbstractMojo {

    /**
     * Age limit for a session id in milliseconds: 24*60*60*1000 = 86,400,000, one day.
     */
    private static final long MAX_THRESHOLD = 24 * 60 * 60 * 1000;

    /**
     * sign as same file name with the suffix
     */
    String signingFileSuffix = "_sign_";

    /**
     * Decrypts the keystore and key passwords in decrypt.
     */
    @Component(role = SecDispatcher.class, hint = "mng-4384")
    protected SecDispatcher secDispatcher;

    /**
     * The empty default is passed to the signer unchanged.
     */
    @Parameter(required = false, property = "signer.digest.algorithm", defaultValue = "")
    private String digestAlg;

    @Parameter(required = false, property = "signer.signature.algorithm", defaultValue = "")
    private String signatureAlg;

    @Parameter(required = false, property = "signer.keystore.type", defaultValue = "JKS")
    private String keyStoreType;

    /**
     * Not a Maven parameter and never reassigned here, so the signer always receives true.
     */
    private boolean isSkipDefaultSignIfExpired = true;

    @Parameter(required = false, property = "signature.disable_default", defaultValue = "false")
    private boolean isDefaultSignDisabled;

    @Parameter(required = false, property = "signer.disabled", defaultValue = "false")
    private boolean isSignDisabled;

    /**
     * The current Maven session.
     */
    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession session;

    /**
     * The disabled check runs first, so a disabled build needs no license.path or session id.
     */
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {

        if (isSignDisabled) {
            getLog().info("Sign is disabled, skip sign");
            return;
        }

        String licensePath = this.session.getSystemProperties().getProperty("license.path");
        if (licensePath == null) {
            throw new MojoFailureException("The parameter license.path is required, but it is empty");
        }
        KeyStoreBean keyStoreBean = new KeyStoreBean();

        keyStoreBean.setKeyStoreType(keyStoreType);

        String signerPath = this.session.getSystemProperties().getProperty("signer.path");
        // Empty or absent properties leave the corresponding bean value unset.
        if (signerPath != null && !signerPath.equals("")) {
            keyStoreBean.setSignerPath(signerPath);
        }

        String signerStorePassword = this.session.getSystemProperties().getProperty("signer.keystore.password");
        if (signerStorePassword != null && !signerStorePassword.equals("")) {
            // Passwords are decrypted through the SecDispatcher. A failure stops the build with a
            // MojoFailureException.
            keyStoreBean.setSignerKeystorePassword(decrypt("signer.keystore.password", signerStorePassword));
        }

        String signerKeyPassword = this.session.getSystemProperties().getProperty("signer.key.password");
        if (signerKeyPassword != null && !signerKeyPassword.equals("")) {
            keyStoreBean.setSignerKeyPassword(decrypt("signer.key.password", signerKeyPassword));
        }

        String signerKeyAlias = this.session.getSystemProperties().getProperty("signer.key.alias");
        if (signerKeyAlias != null && !signerKeyAlias.equals("")) {
            keyStoreBean.setSignerKeyAlias(signerKeyAlias);
        }

        // The session id is validated after the keystore settings are read but before the project
        // is inspected.
        if (!checkSessionId()) {
            throw new MojoFailureException("Check session id failed.");
        }

        getLog().info("Start to sign the job artifact");
        MavenProject project = this.session.getCurrentProject();

        String jobId = project.getProperties().getProperty("talend.job.id");
        if (jobId == null) {
            getLog().info("Skipping non-job artifact to sign");
            return;
        }

        String targetFolder = project.getBuild().getDirectory();
        String finalJobName = project.getProperties().getProperty("talend.job.finalName");
        File artifactFile = findArtifactFile(targetFolder, finalJobName);
        if (artifactFile == null || !artifactFile.exists()) {
            getLog().info("Skipping non-zip artifact to sign");
            return;
        }

        // The temporary signing file's path is kept so the finally block can delete it.
        File signingFile = getAvailableFile(targetFolder, finalJobName);
        String signingPath = signingFile.getAbsolutePath();
        getLog().info(String.format("Start to sign artifact, the source file is %s and target file is %s",
                artifactFile.getName(), signingFile.getName()));
        KeyStoreManager keyStoreManager;

        try {
            // Any load error becomes a MojoFailureException, without the original exception
            // attached.
            keyStoreManager = new KeyStoreManager(licensePath, keyStoreBean);
        } catch (Exception e1) {
            throw new MojoFailureException("Load key store failed.");
        }

        TalendZipSigner signer = new TalendZipSigner(keyStoreManager, isSkipDefaultSignIfExpired, isDefaultSignDisabled,
                isSignDisabled);
        try {
            signer.sign(artifactFile, signingFile, isSignWithNewScheme(), digestAlg, signatureAlg);
            // if sign succeed, move the signing file over the original file.
            replaceUnsignedFile(artifactFile, signingFile);
        } catch (Exception e) {
            getLog().error(e);
            throw new MojoExecutionException("Sign artifact failed", e);
        } finally {
            // if there exist some types of errors, delete the signing file directly.
            File tempFile = new File(signingPath);
            // After a successful move the signing file no longer exists, so this delete only acts
            // when signing or moving failed.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

    }

    private boolean isSignWithNewScheme() {
        // The new scheme is used only when the configured keystore type equals the second entry of
        // TalendZipSigner.KEY_STORE_TYPES.
        return keyStoreType != null && !keyStoreType.equals("") && keyStoreType.equals(TalendZipSigner.KEY_STORE_TYPES[1]);
    }

    /**
     * The exact name finalJobName + ".zip" is tried first. Otherwise the first non-directory whose
     * name starts with finalJobName and ends in ".zip", in any letter case, is returned. The order
     * of listFiles is not specified, so if several files match, which one is chosen is not fixed.
     */
    private File findArtifactFile(String targetFolder, String finalJobName) {
        String artifactName = finalJobName + ".zip";
        File artifactFile = new File(targetFolder, artifactName);
        if (artifactFile.exists()) {
            return artifactFile;
        }

        File folderFile = new File(targetFolder);
        if (folderFile.exists()) {
            for (File tempFile : folderFile.listFiles()) {
                if (!tempFile.isDirectory()) {
                    if (tempFile.getName() != null && tempFile.getName().startsWith(finalJobName)
                            && tempFile.getName().toLowerCase().endsWith(".zip")) {
                        return tempFile;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Replace the unsigned file by the signed file
     *
     * @param unsignedFile
     * @param signedFile
     */
    private void replaceUnsignedFile(File unsignedFile, File signedFile) throws IOException {
        if (signedFile.exists()) {
            // With ATOMIC_MOVE, a file system that cannot move atomically throws an IOException,
            // which execute reports as a signing failure.
            Files.move(signedFile.toPath(), unsignedFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /**
     * Picks the first unused name. For job "app" it tries app_sign_.zip, then app_sign_0.zip,
     * app_sign_1.zip and so on.
     */
    private File getAvailableFile(String targetFolder, String finalJobName) {
        String signedFileName = finalJobName + signingFileSuffix + ".zip";

        File file = new File(targetFolder, signedFileName);

        if (!file.exists()) {
            return file;
        } else {
            int num = 0;
            while (file.exists()) {
                signedFileName = finalJobName + signingFileSuffix + num++ + ".zip";
                file = new File(targetFolder, signedFileName);
            }
            return file;
        }
    }

    private boolean checkSessionId() {
        String sessionId = this.session.getSystemProperties().getProperty("session.id");
        boolean checkResult = checkSessionId(sessionId);
        if (!checkResult) {
            // Logs the rejected id, or an empty string when none was given.
            getLog().error("Check session id failed, the session id is:" + (sessionId == null ? "" : sessionId));
        }
        return checkResult;
    }

    /**
     * Base64-decodes the id, ignores its first six characters and parses the rest as a time in
     * epoch milliseconds. The id is accepted only if that time is at most MAX_THRESHOLD old. For
     * example, a time 90,000,000 ms in the past fails, since 90,000,000 > 86,400,000. A time in
     * the future gives a negative difference and passes.
     */
    public static boolean checkSessionId(String sessionId) {
        if (sessionId != null) {
            String decodeValue = new String(Base64.getDecoder().decode(sessionId.getBytes(StandardCharsets.UTF_8)));
            try {
                // A decoded value of six characters or fewer has no timestamp part and is
                // rejected.
                if (decodeValue.length() <= 6) {
                    return false;
                }

                long requestTime = Long.parseLong(decodeValue.substring(6, decodeValue.length()));
                if (System.currentTimeMillis() - requestTime > MAX_THRESHOLD) {
                    // Request date expiration.
                    return false;
                }
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /*
     * Decrypt the password
     */
    String decrypt(String key, String password) throws MojoFailureException {
        // Wraps a decryption failure with the property name, so the log shows which password could
        // not be decrypted.
        try {
            return this.secDispatcher.decrypt(password);
        } catch (SecDispatcherException e) {
            throw new MojoFailureException("Decrypt password " + key + " failed:", e);
        }
    }
}
