/*
 * Gson model for a PDF upload exchange: the annotations map JSON keys to private fields.
 */
package app.meldazo.schoolapp.TeachersPanel;

import com.google.gson.annotations.SerializedName;

public class PdfClass {

    @SerializedName("title")
    private String Title;

    @SerializedName("pdf")
    private String Pdf;

    @SerializedName("school_id")
    private String school_id;

    @SerializedName("teacher_id")
    private String teacher_id;

    @SerializedName("className")
    private String className;

    @SerializedName("classDiv")
    private String classDiv;

    @SerializedName("studentName")
    private String studentName;

    @SerializedName("response")
    private String Response;


    /**
     * The server's "response" string is the only field exposed.
     */
    public String getResponse() {
        return Response;
    }
}
