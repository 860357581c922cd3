package app.meldazo.schoolapp.TeachersPanel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    //the file part is named "pdf" and carries a file name
    @Multipart
    @POST("upload_syllabus.php")
    Call<PdfClass> pdfSyllabusUpload(@Part("title") RequestBody title,
                                     @Part("className") RequestBody className,
                                     @Part("classDiv") RequestBody classDiv,
                                     @Part("school_id") RequestBody schoolId,
                                     @Part("pdf\"; filename=\"syllabus.pdf") RequestBody pdf);

    @Multipart
    @POST("upload_report.php")
    Call<PdfClass> PdfUploadFunction(@Part("title") RequestBody title,
                                     @Part("className") RequestBody className,
                                     @Part("classDiv") RequestBody classDiv,
                                     @Part("studentName") RequestBody studentName,
                                     @Part("school_id") RequestBody schoolId,
                                     @Part("teacher_id") RequestBody teacherId,
                                     @Part("pdf\"; filename=\"report.pdf") RequestBody pdf);
}
