/*
 * Static entry points for reporting non-fatal errors: every overload builds a
 * NonFatalErrorClient.ErrorBuilder from its arguments, chains the optional setters it has values
 * for, then calls build().upload() in one expression, so callers never hold a builder. Overloads
 * differ only in which fields reach the builder. The int-coded ones pass the name before the
 * domain to the constructor, while the string-only ones pass domain, name and description. Each
 * method brackets its work with paired AppMethodBeat.i/o calls using one fixed number per method.
 */
package com.ke.non_fatal_error;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class CustomerError {

    /**
     * This is the only code-based overload that passes an empty string as the error name; it sets
     * no description or stack trace, only the custom JSON.
     */
    public static void upload(int errorCode, String errorDomain, String customParams) {
        AppMethodBeat.i(109598);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, "", errorDomain);
        builder.withCustomJson(customParams)
                .build().upload();
        AppMethodBeat.o(109598);
    }

    /**
     * Code-based report with description and custom JSON, where the stack trace comes from
     * autoStackTrace() rather than from a caller-supplied throwable.
     */
    public static void upload(int errorCode,
            String errorDomain,
            String errorName,
            String errorDescription,
            String customParams) {
        AppMethodBeat.i(109605);
        // The constructor order is (code, name, domain), the reverse of this method's
        // domain-then-name parameters, so keep the swap when editing any code-based overload.
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.errorDescription(errorDescription)
                .withCustomJson(customParams)
                .autoStackTrace()
                .build().upload();
        AppMethodBeat.o(109605);
    }

    /**
     * Same as the previous overload except that the stack trace is taken from the given throwable
     * instead of autoStackTrace().
     */
    public static void upload(int errorCode,
            String errorDomain,
            String errorName,
            String errorDescription,
            String customParams,
            Throwable throwable) {
        AppMethodBeat.i(109608);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.errorDescription(errorDescription)
                .withCustomJson(customParams)
                .withCustomStackTrace(throwable)
                .build().upload();
        AppMethodBeat.o(109608);
    }

    /**
     * Omits custom JSON; the throwable alone supplies the stack trace.
     */
    public static void upload(int errorCode,
            String errorDomain,
            String errorName,
            String errorDescription,
            Throwable throwable) {
        AppMethodBeat.i(109618);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.errorDescription(errorDescription)
                .withCustomStackTrace(throwable)
                .build().upload();
        AppMethodBeat.o(109618);
    }

    /**
     * Flutter reports pass the Dart stack trace as a string, tag the language as "flutter" and put
     * the page stack trace in the component-name field; no description is set.
     */
    public static void uploadFlutterException(int errorCode, String errorDomain, String errorName,
            String dartStackTrace, String extInfo, String pageStackTrace) {
        AppMethodBeat.i(109626);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.withCustomStackTrace(dartStackTrace)
                .withCustomJson(extInfo)
                .languageType("flutter")
                .componentName(pageStackTrace)
                .build().upload();
        AppMethodBeat.o(109626);
    }

    /**
     * Sends only the code, name and domain, with no optional setters.
     */
    @Deprecated
    public static void simpleUpload(int errorCode, String errorDomain, String errorName) {
        AppMethodBeat.i(109634);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.build().upload();
        AppMethodBeat.o(109634);
    }

    /**
     * The builder chain is identical to the five-argument upload overload, and each deprecated
     * simpleUpload duplicates its upload counterpart, so a change to one must be made in both.
     */
    @Deprecated
    public static void simpleUpload(int errorCode,
            String errorDomain,
            String errorName,
            String errorDescription,
            String customParams) {
        AppMethodBeat.i(109639);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.errorDescription(errorDescription)
                .withCustomJson(customParams)
                .autoStackTrace()
                .build().upload();
        AppMethodBeat.o(109639);
    }

    @Deprecated
    public static void simpleUpload(int errorCode,
            String errorDomain,
            String errorName,
            String errorDescription,
            String customParams,
            Throwable throwable) {
        AppMethodBeat.i(109646);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.errorDescription(errorDescription)
                .withCustomJson(customParams)
                .withCustomStackTrace(throwable)
                .build().upload();
        AppMethodBeat.o(109646);
    }

    @Deprecated
    public static void simpleUpload(int errorCode,
            String errorDomain,
            String errorName,
            String errorDescription,
            Throwable throwable) {
        AppMethodBeat.i(109654);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorCode, errorName, errorDomain);
        builder.errorDescription(errorDescription)
                .withCustomStackTrace(throwable)
                .build().upload();
        AppMethodBeat.o(109654);
    }


    /**
     * The string-only overloads use the (domain, name, description) constructor, so the
     * description goes in at construction instead of through errorDescription(), and no code is
     * set.
     */
    public static void upload(String errorDomain, String errorName, String errorDescription) {
        AppMethodBeat.i(109659);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorDomain, errorName, errorDescription);
        builder.build().upload();
        AppMethodBeat.o(109659);
    }

    /**
     * Adds the throwable's stack trace and nothing else.
     */
    public static void upload(String errorDomain, String errorName, String errorDescription, Throwable throwable) {
        AppMethodBeat.i(109663);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorDomain, errorName, errorDescription);
        builder.withCustomStackTrace(throwable)
                .build().upload();
        AppMethodBeat.o(109663);
    }

    public static void upload(String errorDomain, String errorName, String errorDescription,
            String customParams, Throwable throwable) {
        AppMethodBeat.i(109667);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorDomain, errorName, errorDescription);
        builder.withCustomJson(customParams)
                .withCustomStackTrace(throwable)
                .build().upload();
        AppMethodBeat.o(109667);
    }

    /**
     * The code and a separate custom domain go through customErrorCode() and customErrorDomain(),
     * distinct from the errorDomain given to the constructor; note the code is the last parameter
     * here.
     */
    public static void upload(String errorDomain, String errorName, String errorDescription,
            String customParams, String customErrorDomain, int errorCode) {
        AppMethodBeat.i(109675);
        NonFatalErrorClient.ErrorBuilder builder =
                new NonFatalErrorClient.ErrorBuilder(errorDomain, errorName, errorDescription);
        builder.withCustomJson(customParams)
                .customErrorDomain(customErrorDomain)
                .customErrorCode(errorCode)
                .build().upload();
        AppMethodBeat.o(109675);
    }
}
