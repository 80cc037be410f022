/*
 * Parses a CreateSpeechJobsResponse from an XML pull parser. fromXml delegates to fromXmlResponse,
 * which walks parser events and hands each start tag that has a registered binder to that binder.
 * It returns when the root element's closing tag is reached. The binder map is built once per
 * adapter in the constructor and holds only "JobsDetail", which QCloudXml parses into a
 * SpeechJobsDetail.
 */
package com.tencent.cos.xml.model.ci.asr.bean;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.qcloud.qcloudxml.core.ChildElementBinder;
import com.tencent.qcloud.qcloudxml.core.IXmlAdapter;
import com.tencent.qcloud.qcloudxml.core.QCloudXml;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateSpeechJobsResponse$$XmlAdapter extends IXmlAdapter {

    private HashMap<String, ChildElementBinder<CreateSpeechJobsResponse>> childElementBinders;

    public CreateSpeechJobsResponse$$XmlAdapter() {
        AppMethodBeat.i(153745);
        this.childElementBinders = new HashMap<>();
        this.childElementBinders.put("JobsDetail", new ChildElementBinder<CreateSpeechJobsResponse>() {
            @Override
            public void fromXml(XmlPullParser xmlPullParser, CreateSpeechJobsResponse createSpeechJobsResponse, String str) throws IOException, XmlPullParserException {
                AppMethodBeat.i(128308);
                createSpeechJobsResponse.jobsDetail = QCloudXml.fromXml(xmlPullParser, SpeechJobsDetail.class, "JobsDetail");
                AppMethodBeat.o(128308);
            }
        });
        AppMethodBeat.o(153745);
    }

    @Override
    public Object fromXml(XmlPullParser xmlPullParser, String str) throws XmlPullParserException, IOException {
        AppMethodBeat.i(153754);
        CreateSpeechJobsResponse fromXmlResponse = fromXmlResponse(xmlPullParser, str);
        AppMethodBeat.o(153754);
        return fromXmlResponse;
    }

    public CreateSpeechJobsResponse fromXmlResponse(XmlPullParser xmlPullParser, String str) throws IOException, XmlPullParserException {
        AppMethodBeat.i(153752);
        CreateSpeechJobsResponse createSpeechJobsResponse = new CreateSpeechJobsResponse();
        // Runs until END_DOCUMENT (1), advancing one event per iteration with next().
        for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
            switch (eventType) {
                // START_TAG (2): names without a binder are skipped, but their child tags are
                // still visited in later iterations.
                case 2:
                    String name = xmlPullParser.getName();
                    ChildElementBinder<CreateSpeechJobsResponse> childElementBinder = this.childElementBinders.get(name);
                    if (childElementBinder != null) {
                        childElementBinder.fromXml(xmlPullParser, createSpeechJobsResponse, null);
                        break;
                    }
                    break;
                case 3:
                    // END_TAG (3): the root name defaults to "Response" when str is null and is
                    // matched case-insensitively, so str "Foo" stops at </foo>.
                    if ((str == null ? "Response" : str).equalsIgnoreCase(xmlPullParser.getName())) {
                        // Every return path calls o with the same id passed to i at method entry,
                        // keeping the trace markers paired.
                        AppMethodBeat.o(153752);
                        return createSpeechJobsResponse;
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached only if the document ends before the root's closing tag; the partly filled
        // object is still returned.
        AppMethodBeat.o(153752);
        return createSpeechJobsResponse;
    }
}
