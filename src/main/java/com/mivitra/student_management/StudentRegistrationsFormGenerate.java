package com.mivitra.student_management;

import android.os.Bundle;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.RegitrationFormPDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The StudentIDCardGenerate screen making the checked students' registration forms
 * (RegitrationFormPDF) instead of their ID cards.
 */
public class StudentRegistrationsFormGenerate extends StudentIDCardGenerate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Registration Forms");
    }

    @Override
    public File createReport(ArrayList<String> students) throws DocumentException, FileNotFoundException {
        return new RegitrationFormPDF(this).createReport(students);
    }
}
