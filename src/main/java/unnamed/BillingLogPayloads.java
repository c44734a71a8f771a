/*
 * Packs billing log data into nested builder messages: a record whose details carry a billing
 * result's response code, debug message and event code, plus a source code, or a record holding a
 * single code. Each setter writes straight to a builder's instance, so copyOnWrite is called
 * before every write. Any exception while building is logged and turned into a null result.
 */
package unnamed;

import com.android.billingclient.api.a;

/**
 * Creates payloads for logging billing results and codes.
 */
public final class BillingLogPayloads
{
    public static final int DEFAULT_VALUE;

    static
    {
        DEFAULT_VALUE = 0;
        // Reading the field forces ConstantsHolder to be initialized.
        int value = ConstantsHolder.VALUE;
    }

    public static LogRecord createLogPayload(int eventCode, int sourceCode, a result)
    {
        try
        {
            MessageBuilder recordBuilder = LogRecord.newBuilder();
            MessageBuilder detailsBuilder = LogDetails.newBuilder();
            // The result's a field is used as the response code and its b field as the debug
            // message.
            int responseCode = result.a;
            detailsBuilder.copyOnWrite();
            LogDetails.setResponseCode((LogDetails) detailsBuilder.instance, responseCode);
            String debugMessage = result.b;
            detailsBuilder.copyOnWrite();
            LogDetails.setDebugMessage((LogDetails) detailsBuilder.instance, debugMessage);
            detailsBuilder.copyOnWrite();
            LogDetails.setEventCode((LogDetails) detailsBuilder.instance, eventCode);
            recordBuilder.copyOnWrite();
            // The details builder is built here, after all three of its fields are set, and the
            // finished message goes into the outer record.
            LogRecord.setDetails((LogRecord) recordBuilder.instance, (LogDetails) detailsBuilder.build());
            recordBuilder.copyOnWrite();
            LogRecord.setSourceCode((LogRecord) recordBuilder.instance, sourceCode);
            return (LogRecord) recordBuilder.build();
        }
        catch (Exception exception)
        {
            LogUtil.logException("BillingLogger", "Unable to create logging payload", exception);
            // Callers must handle null, which stands for a failed build.
            return null;
        }
    }

    public static CodeRecord createCodePayload(int code)
    {
        try
        {
            MessageBuilder builder = CodeRecord.newBuilder();
            builder.copyOnWrite();
            CodeRecord.setCode((CodeRecord) builder.instance, code);
            return (CodeRecord) builder.build();
        }
        catch (Exception exception)
        {
            LogUtil.logException("BillingLogger", "Unable to create logging payload", exception);
            // As in createLogPayload, failure yields null rather than an exception.
            return null;
        }
    }
}
