/*
 * Builds the wire payload for one component design event. It fills a PTPDataEntity, serializes it
 * to JSON with Jackson, and decodes that JSON into an Avro record using a schema read from a
 * bundle resource. The record is written as an Avro container file, Base64-encoded, and wrapped in
 * a PTPPayloadEntity that is also serialized to JSON. getOrgTalendDC supplies the data-center
 * label by matching the repository provider id against TalendDCEnum, or the admin URL when the
 * provider is a custom cloud. Each of these fails the build with an exception: a blank account id,
 * no matching data center, or a failed Avro conversion.
 */
package org.talend.core.tis.ptp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.JsonDecoder;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.IInstalledPatchService;

/**
 * Utilities for PTP track data
 */
public class PTPDataUtil {

    /**
     * The %s takes a custom data center's dcId, and getOrgTalendDC tests the formatted string as a
     * prefix of the admin URL.
     */
    public static final String ADMIN_URL = "https://tmc.%s.cloud.talend.com";

    /**
     * Each constant pairs an id with the label written into the orgtalenddc field; production ids
     * are compared with the provider id, and custom ids fill the subdomain slot of ADMIN_URL.
     */
    enum TalendDCEnum {
        AWS_US("cloud_us", "aws_us"),
        AWS_APAC("cloud_apac", "aws_apac"),
        AWS_AU("cloud_aus", "aws_au"),
        AWS_EU("cloud_eu", "aws_eu"),
        AZURE_US("cloud_us_west", "azure_us"),
        AWS_AT("at", "aws_at"),
        AWS_INT("int", "aws_integration"),
        AZURE_STAGING("az-staging", "az_staging"),
        AZURE_SANDBOX("az-sandbox", "az_sandbox");

        private String dcId;

        private String dcLabel;

        private TalendDCEnum(String dcId, String dcLabel) {
            this.dcId = dcId;
            this.dcLabel = dcLabel;
        }

        /**
         * Getter for dcId.
         * 
         * @return the dcId
         */
        public String getDcId() {
            return this.dcId;
        }

        /**
         * Sets the dcId.
         * 
         * @param dcId the dcId to set
         */
        public void setDcId(String dcId) {
            // Enum constants are shared across the JVM, so this changes what every later
            // getOrgTalendDC lookup compares against.
            this.dcId = dcId;
        }

        /**
         * Getter for dcLabel.
         * 
         * @return the dcLabel
         */
        public String getDcLabel() {
            return this.dcLabel;
        }

        /**
         * Sets the dcLabel.
         * 
         * @param dcLabel the dcLabel to set
         */
        public void setDcLabel(String dcLabel) {
            this.dcLabel = dcLabel;
        }

        /**
         * Only these five ids are compared directly with the repository provider id.
         */
        public static TalendDCEnum[] getProdDataCenters() {
            return new TalendDCEnum[] { AWS_US, AWS_APAC, AWS_AU, AWS_EU, AZURE_US };
        }

        /**
         * Consulted only when the provider id is cloud_custom.
         */
        public static TalendDCEnum[] getCutomDataCenters() {
            return new TalendDCEnum[] { AWS_AT, AWS_INT, AZURE_STAGING, AZURE_SANDBOX };
        }
    }

    /**
     * The account id and data center are checked before anything is serialized, so either failure
     * throws before any JSON is logged. The result has the form
     * {"acks":"0","sync":true,"file":<Base64 Avro file>}.
     */
    public static String buildPTPData(String componentName, String componentUniqName, String jobId, String data) throws Exception {

        PTPDataEntity dataEntity = new PTPDataEntity();

        // account id
        String accountId = PTPDataSender.getInstance().getOrgTenantId();
        if (StringUtils.isBlank(accountId)) {
            throw new Exception("Invalid account id");
        }
        dataEntity.setId(UUID.randomUUID().toString());
        dataEntity.setOrgAccountId(accountId);
        dataEntity.setSource("/talend/studio");
        dataEntity.setSpecVersion("1.0");
        dataEntity.setType("com.talend.studio.component.design");
        dataEntity.setDataContentType("application/xml");
        String orgTalendDC = getOrgTalendDC();
        if (StringUtils.isBlank(orgTalendDC)) {
            throw new Exception("Can't match data center");
        }
        dataEntity.setOrgTalendDC(orgTalendDC);
        // The 'Z' is literal text, so the formatter must be set to UTC for the suffix to be
        // correct; a new SimpleDateFormat is made on each call because instances are not
        // thread-safe.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dataEntity.setTime(timeFormat.format(new Date()));
        dataEntity.setStudioVersion(VersionUtils.getInternalMajorVersion());
        IInstalledPatchService installedPatchService = IInstalledPatchService.get();
        if (installedPatchService != null) {
            dataEntity.setStudioRelease(installedPatchService.getLatestInstalledVersion(true));
        }
        dataEntity.setStudioComponentLabel(componentName);
        dataEntity.setStudioJobComponentId(componentUniqName);
        dataEntity.setStudioJobId(jobId);
        dataEntity.setData(data);

        // Keys come from the @JsonProperty names, and the Avro JSON decoder reads this text
        // against the schema, so those names must match the schema's field names.
        ObjectMapper mapper = new ObjectMapper();
        String jsonData = mapper.writeValueAsString(dataEntity);

        if (PTPDataSender.getInstance().isLogTrackData()) {
            ExceptionHandler.log(jsonData);
        }

        // Null means the schema resource was blank or unreadable, or an IOException occurred
        // during conversion; both cases have already been logged.
        byte[] avroData = convertPTPDataJsonToAvro(jsonData);
        if (avroData == null) {
            throw new Exception("Can't convert PTP data to Avro");
        }
        // Base64 output is 4/3 the input size, rounded up to whole 4-character groups; for
        // example, 300 Avro bytes become 400 characters.
        byte[] encodeBase64 = Base64.encodeBase64(avroData);

        PTPPayloadEntity payloadEntity = new PTPPayloadEntity();
        payloadEntity.setAcks("0");
        payloadEntity.setSync(true);
        payloadEntity.setFile(new String(encodeBase64));
        return mapper.writeValueAsString(payloadEntity);
    }

    /**
     * Produces an Avro object container file, which is a header carrying the schema followed by
     * one record. Only IOException is caught, so it returns null; a blank schema also returns
     * null.
     */
    private static byte[] convertPTPDataJsonToAvro(String jsonString) {

        String schemaString = getPTPDataAvroSchema();
        if (StringUtils.isBlank(schemaString)) {
            return null;
        }

        byte[] byteArray = null;
        try {
            Schema schema = new Schema.Parser().parse(schemaString);
            JsonDecoder jsonDecoder = DecoderFactory.get().jsonDecoder(schema, jsonString);
            GenericDatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>(schema);
            GenericRecord record = reader.read(null, jsonDecoder);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(schema);
            DataFileWriter<GenericRecord> dataWriter = new DataFileWriter<GenericRecord>(writer);
            // create writes the header into outputStream, and flush writes the appended record's
            // block, so toByteArray must run only after flush or the record would be missing.
            dataWriter.create(schema, outputStream);
            dataWriter.append(record);
            dataWriter.flush();
            byteArray = outputStream.toByteArray();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        return byteArray;
    }

    private static String getPTPDataAvroSchema() {

        // Reads the .avsc resource from the bundle on every call and returns null if reading
        // fails.
        InputStream inputStream = null;
        String schema = null;
        try {
            inputStream = FileLocator.openStream(Platform.getBundle("org.talend.core.tis"), new Path("/resources/PTPSchema.avsc"),
                    false);
            byte[] buffer = new byte[100];
            StringBuilder stringbuffer = new StringBuilder();
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                stringbuffer.append(new String(buffer, 0, length));
                buffer = new byte[100];
            }
            schema = stringbuffer.toString();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        } finally {
            // Runs whether or not reading succeeded, so the stream is closed in both cases.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ExceptionHandler.process(e);
                }
            }
        }

        return schema;
    }

    /**
     * Returns "" when nothing matches, which buildPTPData rejects. For example, provider id
     * cloud_eu gives aws_eu. With cloud_custom, an admin URL that begins with ADMIN_URL formatted
     * with az-staging gives az_staging.
     */
    public static String getOrgTalendDC() {
        String dcId = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider().getId();
        for (TalendDCEnum talendDC : TalendDCEnum.getProdDataCenters()) {
            if (talendDC.getDcId().equals(dcId)) {
                return talendDC.getDcLabel();
            }
        }
        String dcLabel = "";
        if ("cloud_custom".equals(dcId)) {
            String adminUrl = PTPDataSender.getInstance().getAdminUrl();
            if (StringUtils.isNotBlank(adminUrl)) {
                for (TalendDCEnum customDC : TalendDCEnum.getCutomDataCenters()) {
                    String customUrl = String.format(ADMIN_URL, customDC.getDcId());
                    // Because a dot follows %s in the pattern, a custom id cannot match another
                    // id's URL, even when one id starts with another.
                    if (adminUrl.startsWith(customUrl)) {
                        return customDC.getDcLabel();
                    }
                }
            }
        }

        return dcLabel;
    }

}
