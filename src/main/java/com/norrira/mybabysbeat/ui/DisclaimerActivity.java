/*
 * Shows a fixed license text with an agree button and a decline button, and keeps the user on this
 * screen until they agree. onCreate inflates the layout, then initView looks up the two buttons
 * and the text view, attaches the click listeners and fills in the text. Agreeing starts
 * SettingsActivity and finishes this screen. Declining only shows a message through the shared
 * MainController instance and leaves the screen open. Back presses are swallowed, so the screen's
 * own controls offer no way past it except agreeing.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.controllers.MainController;

/**
 * Extends ActionBarActivity from the v7 support library, which expects an AppCompat theme on this
 * activity. The options menu callbacks at the end of the class run through its action bar.
 */
public class DisclaimerActivity extends ActionBarActivity {

    /**
     * Assigned in initView from the inflated layout and kept for the activity's lifetime. It is
     * null until initView has run, so anything that reads it must run after onCreate.
     */
    private Button agreeButton;
    /**
     * Set in initView alongside agreeButton and under the same rule: null until after
     * setContentView and initView in onCreate.
     */
    private Button declineButton;

    /**
     * Runs on each creation, including recreation after a configuration change such as rotation.
     * The listeners and text are therefore re-attached every time, and no state of this screen is
     * saved in the Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first so the support-library base class can set up its action bar and restore
        // its own saved state before this class touches any views.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView runs. Called earlier, findViewById would
        // return null and the setOnClickListener calls would throw NullPointerException.
        setContentView(R.layout.activity_disclaimer);
        // Binds all views and behavior in one place. It depends on the content view set on the
        // line above.
        initView();
    }

    /**
     * Looks up three views by id and wires them. Each lookup is cast to a concrete widget type. If
     * an id exists in the layout but belongs to a different widget type, the cast throws
     * ClassCastException. If the id is missing, the lookup yields null and the next call throws
     * NullPointerException. Both failures happen during onCreate, so the screen never appears.
     */
    private void initView() {
        // The accept button's id in the layout is accept_btn, not agree_btn. A renamed id in the
        // layout file must be matched here.
        agreeButton = (Button) findViewById(R.id.accept_btn);
        // The listener is an anonymous inner class, so it holds an implicit reference to this
        // activity for as long as the button keeps it.
        agreeButton.setOnClickListener(

                new View.OnClickListener() {
                    // Click callbacks arrive on the main thread, so showSettingsActivity can start
                    // an activity directly without posting to a handler.
                    @Override
                    public void onClick(View v) {
                        // Delegates to the helper so that launching the next screen and finishing
                        // this one happen together on agreement.
                        showSettingsActivity();
                    }
                }
        );
        // Looked up the same way as the accept button and subject to the same cast and null rules.
        declineButton = (Button) findViewById(R.id.decline_btn);
        // Declining never finishes or leaves this activity. The user stays on the disclaimer and
        // can still agree afterwards.
        declineButton.setOnClickListener(
                new View.OnClickListener(
                ) {
                    // Each tap on decline runs this again, so repeated taps call showMessage once
                    // per tap.
                    @Override
                    public void onClick(View v) {
                        // Uses DisclaimerActivity.this because a plain this inside the anonymous
                        // listener is the listener object, not a Context. The message string is
                        // hard-coded here rather than taken from string resources.
                        MainController.getImpl().
                                showMessage("You must accept the license agreement to use this app", DisclaimerActivity.this);
                    }
                }
        );
        // Held only as a local because the text is set once here and never changed later by this
        // class.
        TextView disclaimerText = (TextView) findViewById(R.id.disclaimer_text);
        // The whole agreement is a single literal built from concatenated string constants and is
        // not read from resources. Editing or translating it means changing this code. Visible
        // line breaks come from the embedded newline sequences, on top of the TextView's own
        // wrapping. Setting it in initView means it is applied again on every recreation.
        disclaimerText.setText("IF YOU DOWNLOAD MY BABY'S BEAT APPLICATION AVAILABLE AT http://www.apple.com/itunes.\n" +
"BY CLICKING THE 'I AGREE' BUTTON, AND/OR USE ANY RELATED SOFTWARE, APPLICATION\n"
+ "OR DOCUMENTATION (TOGETHER, THE \"APPLICATION\"), YOU AGREE TO BE BOUND BY THE \n" +
"TERMS AND CONDITIONS OF THIS AGREEMENT (THE \"AGREEMENT\" OR \"TERMS\"), AND THIS \n" +
"WILL BE A LEGALLY BINDING AGREEMENT BETWEEN YOU AND  ACMECO, A COMPANY \n" +
"INCORPORATED UNDER THE LAWS OF THE STATE OF ISRAEL  (\"ACMECO\"). IF YOU DO NOT \n" +
"AGREE  TO THE TERMS AND CONDITIONS OF THIS AGREEMENT, YOU SHOULD UNINSTALL \n" +
"THE APPLICATION. \n" +
"References in this Agreement to \"you\" or \"your\" refer to both you and any person or entity on whose \n" +
"behalf you act, if any. As a user of the Application which enables you to hear your fetus's heart beat\n" +
"through your iPhone device (the \"Usage\"), you hereby agree as set forth below.\n" +
"YOU ARE HEREBY WARNED THAT IN ORDER TO HEAR, RECORD AND EMAIL YOUR FETUS’S \n" +
"HEART BEAT  THROUGH YOUR IPHONE DEVICE YOU WILL BE REQUIRED TO HOLD YOUR \n" +
"IPHONE DEVICE NEAR YOUR BODY. THE APPLICATION DOES NOT REQUIRE ANY EXPOSURE \n" +
"TO OR USAGE OF CELLULAR RADIATION. HOWEVER, SINCE YOUR IPHONE DEVICE CREATES\n" +
"CELLULAR RADIATION YOU ARE HEREBY REQUESTED AND URGED TO TURN YOUR IPHONE \n" +
"INTO AN \"AIRPLANE MODE\" BEFORE ANY USAGE OF THE  APPLICATION. THE  APPLICATION\n" + "WILL ALSO ALERT YOU TO CHECK WHETHER YOU HAVE ACTIVATED THE “AIRPLANE MODE” \n" +
"STATUS. In order to learn more on the performance of your iPhone device while it is on an \"Airplane\n" +
"Mode\", and how to turn your iPhone device into an \"Airplane Mode\" you are welcomed to enter \n" +
"http://support.apple.com/kb/ht1355. By using the Application you hereby acknowledge and assume any \n" +
"all risks and consequences involving the Usage of the Application through your iPhone device and the \n" +
"exposure to any cellular radiation which shall be created by your iPhone device, and you further agree \n" +
"that “My Baby’s Beat” Application, ACMECO and any of ACMECO's affiliates, directors, employees, licensors \n" +
"or partners are not and shall not be liable for any damage or risk in connection therewith.                \n" + "1. Grant of License. \n" +
"Subject to the terms and conditions of this Agreement,  ACMECO hereby grants you a personal, nontransferable and non-exclusive license to install and use the  Application on a single iPhone device, \n" +
"solely for the purpose of your personal and non-commercial fetus' heart beat hearing. ACMECO reserves \n" +
"the right to discontinue the availability of all or any part of the Application with or without any notice at \n" +
"any time. All rights not expressly granted hereunder are reserved by ACMECO. ACMECO and its licensors \n" +
"retain all ownership of the Application, including, but not by way of limitation, any images, algorithms,\n" +
"photographs, animations, videos, audios, music and text incorporated in the Application and all content \n" +
"displayed by the Application and on the ACMECO website.\n" + "Application\n" + "2. Application Use Restrictions.\n" +
"You shall not sublicense, distribute, lease, loan or otherwise convey the  Application or any portion \n" +
"thereof to anyone. You shall not modify the Application, incorporate the Application in whole or in part in \n" +
"any other product or create derivative works based on all or part of the  Application. You shall not \n" +
"remove any copyright, trademark, proprietary rights, disclaimer or warning notice included in or \n" +
"embedded in any part of the Application. You shall not charge others to use or access the Application\n" +
"and you shall not use the Application in connection with a fee-for service arrangement with third parties. \n" +
"Except to the extent required by applicable local law, you shall not reverse assemble, decompile,\n" +
"disassemble or otherwise reverse engineer any portion of the Application. If you dispose of any media \n" +
"embodying the Application, you will ensure that you have completely erased or otherwise destroyed the\n" +
"Application and any other applications or software related thereto stored on such media. THE \n" +
"APPLICATION IS NOT DESIGNED NOR INTENDED FOR USE IN ANY SITUATION IN WHICH THE \n" +
"FAILURE OF THE  APPLICATION OR INACCURACY OF ITS PERFORMANCE  COULD LEAD TO \n" +
"DEATH OR BODILY INJURY OF ANY TYPE TO ANY PERSONS.\n" + "3. Assumption of Risk. \n" +
"You acknowledge and agree that no medical advice, medical service, medical information or other \n" +
"medical engagement  is provided through the Application or otherwise by ACMECO or  by  anyone on its \n" +
"behalf, and that you are installing and (if applicable) using the Application at your own risk, without any \n" +
"reliance, assumption, expectation, or intent whatsoever that the Application and/or ACMECO shall provide \n" +
"you any medical advice, medical service, medical information or other medical engagement. The \n" +
"Application is supplied and distributed by ACMECO solely for enjoyable use and shall not and cannot be \n" +
"used for any other purposes, including without limitation, for any medical purposes whatsoever, or any \n" +
"other purpose or usage where accuracy or reliability is required. You are hereby urged and expressly \n" +
"asked to consult your health care provider for any health concerns.  You agree that  ACMECO and/or \n" +
"anyone on its behalf or in relation therewith will not incur any legal or moral liabilities to you or to anyone \n" +
"else for your installation and/or use of the Application or reliance on any usage made with it. You are solely responsible for any damage to your iPhone device or other device or loss of data that results from \n" +
"the installation and/or Usage of the Application.\n" + "  \n" +
"4. Content. \n" +
"By inputting or submitting data or content to the  Application (\"Content\" or  \"Your Content\"), you \n" +
"automatically represent and warrant to ACMECO that the owner of such Content has expressly granted \n" +
"ACMECO a royalty-free, perpetual, irrevocable, worldwide nonexclusive license to use, reproduce, create\n" +
"derivative works from, modify, publish, edit, translate, distribute, transmit, perform and display the data \n" +
"or Content in any media or medium, or any form, format, forum or distribution method (now known or \n" +
"hereafter developed) in connection with the  Usage. ACMECO may sublicense its rights through multiple \n" +
"tiers of sublicenses. ACMECO may combine any information you provide  ACMECO  with information from\n" +
"other users to create aggregated data. This information may also be disclosed to third parties.\n" +
"Aggregated data does not contain any information that could be used to contact you, identify you, or \n" +
"associate any health condition with you personally.\n" +
"You hereby  acknowledge that  ACMECO  uses  third party vendors and hosting partners to provide the \n" +
"necessary hardware, software, networking, storage, and related technology required to  use the \n" +
"Application. The technical processing and transmission of  any Content in connection with  the Usage, \n" +
"including Your Content (but except the data set forth in Section 6), may be transferred unencrypted and \n" +
"involve (a) transmissions over various networks and in various media; and (b) changes and adaptations \n" +
"to Your Content  to conform and adapt to technical requirements of connecting networks, devices, \n" +
"services or media.\n" +
"We claim no intellectual property rights over the Content and any other material you obtain by the Usage \n" +
"and you retain copyright and any other rights you may rightfully hold in any such Content or material. \n" + "5. Disclaimer of Warranty. \n" + "ACMECO PROVIDES THE APPLICATION TO YOU \"AS IS\" AND ON AN \"AS AVAILABLE\" BASIS, WITH \n" + "ALL FAULTS, AND WITHOUT WARRANTY OF ANY KIND, EXPRESS, STATUTORY, IMPLIED OR\n" + "OTHERWISE, INCLUDING WITHOUT LIMITATION ANY WARRANTY OF MERCHANTABILITY, \n" + "FITNESS FOR A PARTICULAR PURPOSE OR REQUIREMENTS, OR NON-INFRINGEMENT. ACMECO \n" + "EXPRESSLY DISCLAIMS ALL REPRESENTATIONS OR WARRANTY THAT THE INFORMATION \n" + "PROVIDED BY THE  APPLICATION IS ACCURATE, RELIABLE, COMPLETE OR UP-TO-DATE OR \n" + "THAT YOUR USE OF THE APPLICATION WILL BE UNINTERRUPTED, TIMELY, SECURE OR FREE \n" + "FROM ERROR. ACMECO  FURTHER DISCLAIMS ALL REPRESENTATIONS OR WARRANTY  THAT \n" + "DEFECTS IN THE OPERATION OR FUNCTIONALITY OF ANY SOFTWARE OR  APPLICATION\n" + "PROVIDED TO YOU AS PART OF THE USAGE WILL BE CORRECTED AND THAT ANY CONTENT \n" + "OR  APPLICATION AVAILABLE AT OR THROUGH ACMECO IS FREE OF VIRUSES OR OTHER \n" + "HARMFUL COMPONENTS.  NO  ORAL OR WRITTEN INFORMATION OR ADVICE GIVEN BY ANY \n" + "ACMECO EMPLOYEE, REPRESENTATIVE OR DISTRIBUTOR  OR  OTHERWISE BY  THE ACMECO \n" + "APPLICATION SHALL CREATE ANY WARRANTY FOR THE  APPLICATION, ITS USAGE OR \n" + "OTHERWISE, AND YOU MAY NOT RELY ON ANY SUCH INFORMATION OR ADVICE.  ACMECO'S \n" + "LICENSORS EXPLICITLY DISCLAIM ANY AND ALL WARRANTIES WITH RESPECT TO THE \n" + "APPLICATION.\n" +
"6. Collection of Data  \n" + "By entering into this Agreement, You acknowledge and agree that during your Usage of the Application, \n" + "ACMECO may, in its sole and absolute discretion, collect and store certain of your non- identifying data in \n" + "connection  with  Your usage of the Application and  information  derived thereof (collectively with \n" + "subsections (a) to (i) below, the \"Collected Data\").\n" + "The Collected Data shall include the following, unless ACMECO updates this Agreement otherwise: \n" +
"(a) The number of times you activated and/or actively used the Application each day.\n" +
"(b) The  frequency of recording any heart  rate sounds while using the Application, by \n" + "enabling your iPhone device's microphone (the  \"Records\"), in  different periods of \n" + "time.\n" +
"(c) How long were such Records (the number of seconds or minutes during which the \n" + "iPhone's microphone was enabled). \n" +
"(d) The frequency of playing the Records in different periods of time and for how long (in \n" + "seconds, minutes etc.).\n" +
"(e) Did you enter any of the mother's or baby's name or the mother's due date or week of \n" + "pregnancy to the Record made or to its title; FOR THE REMOVAL OF ANY DOUBT, \n" + "IT IS HEREBY CLARIFIED THAT ACMECO SHALL NOT SAVE NOR HOLD ANY \n" + "RECORD OF ANY  NAMES, DATES OR WEEK OF PREGNANCY COLLECTED \n" + "UNDER THIS SUBSECTION (E) AND SHALL ONLY CHECK WHETHER SUCH \n" + "DATA WAS ENTERED BY YOU OR NOT.(f) Statistics  of how many  e-mails  containing Records  you sent in different periods of \n" + "time. FOR THE REMOVAL OF  ANY DOUBT, IT IS HEREBY CLARIFIED THAT \n" + "ACMECO SHALL NOT SAVE NOR HOLD ANY RECORD OF ANY DATA COLLECTED \n" + "UNDER THIS SUBSECTION (F), INCLUDING E-MAIL ADDRESSES OR E-MAIL \n" + "CONTENT, EXCEPT FOR STATISTICAL DATA.\n" +
"(g) The frequency of sharing Records  on  social networks in different periods of time. \n" + "FOR THE REMOVAL OF ANY DOUBT, IT IS HEREBY CLARIFIED THAT ACMECO \n" + "SHALL NOT SAVE NOR HOLD ANY RECORD OF ANY DATA COLLECTED \n" + "UNDER THIS SUBSECTION (I), INCLUDING  YOUR SOCIAL NETWORK'S\n" + "ACCOUNT DETAILS, PHOTOS UPLOADED THERETO  OR  RECORDS' DETAILS, \n" + "EXCEPT AS SET FORTH IN THIS SECTION 6.\n" + "(h) Any other  non-identifying technical information and statistics in connection with the \n" + "Usage.\n" + "For the avoidance of  any  doubt but notwithstanding anything to the contrary herein, ACMECO  shall be \n" + "entitled to use without limitation any non-identifying and/or aggregated information and Collected Data \n" + "received, used or stored in connection with the Application. ACMECO represents and warrants that it shall \n" + "not sell or otherwise transfer or assign the Collected Data or Content to any other person or entity.\n"+ "7. Limitation of Liability. \n" +
"TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, IN NO EVENT SHALL ACMECO, OR \n" + "ANYONE ON ITS BEHALF, INCLUDING WITHOUT LIMITATION  ITS AFFILIATES, DIRECTORS, \n" + "EMPLOYEES, LICENSORS OR PARTNERS BE LIABLE TO YOU FOR ANY  DIRECT,  SPECIAL, \n" + "CONSEQUENTIAL, PUNITIVE, EXEMPLARY, INCIDENTAL OR INDIRECT DAMAGES OF ANY KIND, \n" + "PERSONAL INJURY/WRONGFUL DEATH (INCLUDING WITHOUT LIMITATION THE COST OF \n" + "COVER, DAMAGES ARISING FROM LOSS  OF DATA, USE, PROFITS OR GOODWILL AND ANY \n" + "OTHER INTANGIBLE LOSS), WHETHER OR NOT  ACMECO HAS BEEN ADVISED OF THE \n" + "POSSIBILITY OF SUCH LOSS, HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY ARISING \n" + "OUT OF THIS AGREEMENT. \n" +
"ACMECO expressly represents that it shall not be liable to: any loss or damage as a result of inaccurate \n" + "information; any changes ACMECO may make to the  Usage or the Application; any permanent or \n" + "temporary cessation in the provision of the  Usage (or any features within the  Usage) and the \n" + "Application; any deletion of, corruption of,  or failure to store or share through  social networks, any \n" + "content and other communications data maintained or transmitted by or through your  Usage; any \n" + "Viruses (regardless of the source of origination); any loss of data or damage to your iPhone device or \n" + "account on social networks from viruses that may be downloaded to your iPhone device in the course of \n" + "the Usage.\n" +
"You shall be solely responsible to Your usage of social networks in connection with the Application or \n" + "otherwise, including, without limitation, your account with such social networks, account details,\n" + "passwords and other privacy settings, and you agree to fully comply with the terms and conditions \n" + "governing any use of such social networks. In no event shall ACMECO be liable to any non-availability of \n" + "such social networks' services, whether in connection with posting Records or otherwise. \n" + "These limitations shall apply notwithstanding the failure of essential purpose of any limited remedy. \n" + "ACMECO's maximum aggregate liability arising out of this Agreement and/or your use or possession of the \n" + "Application, including without limitation any claims in tort (including negligence), contract, breach of \n" + "warranty, strict liability or otherwise, and for any and all claims combined, will not exceed the amount\n" + "you paid for your copy of the Application.\n" +
"You agree to defend, indemnify and hold harmless ACMECO and anyone on its behalf, including without \n" + "limitation  its subsidiaries, agents, managers, partners, and other affiliated companies, and, without \n" + "limitation, their employees, contractors, agents, officers and directors, from and against any and all \n" + "claims, damages, obligations, losses, liabilities, costs or debt, and expenses (including but not limited to,\n" + "attorney's fees) arising from: (i) your Usage of (and misuse) and access to the Application, including any \n" + "data or content transmitted, sent or received by you (also in the event that such data or content were, at \n" + "any time during the Usage, lost, deleted or corrupted in any manner preventing you from using such \n" + "data or content); (ii) your violation of these Terms; (iii) your violation of any third-party right, including \n" + "without limitation any right of privacy, publicity rights or intellectual property rights; (iv) your violation of \n" + "any law, rule or regulation of Israel or any other country; (v) any claim or damages that arise as a result \n" + "of any of Your Content; or (vi) any other party’s access and use of the Application in connection with \n" + "your Usage.\n" +
"ACMECO has no special relationship with or fiduciary duty to you. You acknowledge that ACMECO has no \n" + "control over, and no duty to take any action regarding: which users gain access to the  Usage; what \n" + "Content you access or obtain via the Usage; what affects the Content may have on you; how you may interpret or use the Content; or what actions you may take as a result of having been exposed to the \n" + "Content. \n" +
"Some jurisdictions do not allow the exclusion of certain warranties, the limitation or exclusion of implied \n" + "warranties, or limitations on how long an implied warranty may last, so the above limitations may not \n" + "apply to you. If you reside in such a jurisdiction, the above limitations shall apply to you to the fullest \n" + "extent permitted under applicable law.\n" +
"8. Mobile Device Fees.\n" +
"The download of the Application and the ACMECO Usage are made available via your mobile device. You \n" + "are responsible for any fees charged by your mobile carrier for using our Application, such as Internet \n" + "service provider or airtime charges.\n" +
"9. Terms of Usage.\n" +
"These Terms apply to all current features and to new features that are or may be added to the existing \n" + "Application. ACMECO reserves the right to modify or replace any of these Terms or change, suspend, or \n" + "discontinue the Usage (including without limitation, the availability of any feature, database, or Content) \n" + "at any time, without explicit notice. ACMECO may also impose limits on certain features and  functions or \n" + "restrict your access to parts or all of the Usage without notice or liability. It is your responsibility to check \n" + "the Terms periodically for changes. Continued use of the  Application after any such changes shall \n" + "constitute your consent to such changes. You are responsible for reviewing our current Terms  on the \n" + "ACMECO website.\n" +
"These Terms constitute the entire agreement between you and  ACMECO, govern your use of the \n" + "Application, and supersede any prior agreements between you and ACMECO (including, but not limited to, \n" + "any prior versions of the Terms). If any provision of these Terms is deemed invalid by a court of\n" + "competent jurisdiction, the invalidity of such provision shall not affect the validity of the remaining \n" + "provisions of this Agreement, which shall remain in full force and effect. The failure of ACMECO to exercise \n" + "or enforce any right or provision of these Terms will not be deemed a waiver of such right or provision. \n" + "You agree that you are solely responsible for any breach of your obligations under these Terms and for \n" + "the consequences (including any loss or damage which ACMECO may suffer) of any such breach. If you \n" + "have contributed Your Content to ACMECO, you recognize that violation of the Terms may result in loss of \n" +
"access to Your Content.\n" + "10. Illegal Uses of the Application.\n" +
"You agree that at all times and with respect to any current or future version(s) of the Application, you will \n" + "not, and will not assist or enable others to:\n" + "\uf0b7 Use the Application to share content of other people without their permission; \n" + "\uf0b7 Use the  Application to submit or transmit spam or other mass messaging, whether commercial in \n" + "nature or not; \n" +
"\uf0b7 Use  any of  the  Application's features to violate any third-party right, including any breach of \n" + "confidence, copyright, trademark, patent, trade secret, moral right, privacy right, right of publicity, or \n" + "any other intellectual property or proprietary right; \n" +
"\uf0b7 Use the Application for any illegal or unauthorized purpose (international users agree to comply with \n" + "laws in their jurisdiction regarding online conduct and acceptable content); \n" +
"\uf0b7 Use the Application in violation of the Terms;\n" +
"\uf0b7 Modify, adapt, appropriate, reproduce, distribute, translate, create derivative works or adaptations of, \n" + "publicly display, sell, trade, or in any way exploit the  Application or  any Content (other than Your \n" + "Content), except as expressly authorized by ACMECO;\n" +
"\uf0b7 Decipher, decompile, disassemble, reverse engineer or otherwise attempt to derive any source code \n" + "or underlying ideas or algorithms of any part of the Application; \n" +
"\uf0b7 Transmit any mobile devices viruses, worms, defects, Trojan horses or other items of a destructive \n" + "nature (collectively, \"Viruses\"); \n" +
"\uf0b7 Remove or modify any copyright, trademark or other proprietary rights notice on the Application or on \n" + "any materials printed or copied off of the Application; \n" +
"\uf0b7 Record, process, or mine information about other users; \n" +
"\uf0b7 Use any robot, spider,  software, search/retrieval application, or other automated device, process or \n" + "means to access, retrieve, scrape, or index the Application or any Content related to the Application; \n" +
"\uf0b7 Modify, adapt or hack the  Application or modify another website so as  to falsely imply that it is \n" + "associated with the Application; \n" +
"\uf0b7 Take any action that imposes, or may impose in our sole discretion, an unreasonable or \n" + "disproportionately large load on ACMECO' technology infrastructure; \n" +
"\uf0b7 Access (or attempt to access) the Application through any automated means (including use of scripts \n" + "or web crawlers); " +
"\uf0b7 Engage in any activity that interferes with or disrupts the Application or any other users' accounts on \n" + "social networks; \n" +
"\uf0b7 Attempt to gain unauthorized access to the  Application, computer systems,  mobile  devices or \n" + "networks connected to the Application or to other users' accounts on social networks through hacking, \n" + "password mining or any other means; \n" +
"\uf0b7 Use any device, software or routine that interferes with the proper working of the Application or social \n" + "networks, or otherwise attempts to interfere with the proper working thereof; \n" +
"\uf0b7 Use the Application to violate the security of any computer network, mobile device, social networks, \n" + "crack passwords or security encryption codes; \n" +
"\uf0b7 Access, tamper with, or use non-public areas of ACMECO' computer systems, or the technical delivery \n" + "systems of ACMECO' providers; \n" +
"\uf0b7 Forge any TCP/IP packet header or any part of the header information in any email or posting, or in \n" + "any way use the Application to send altered, deceptive or false source-identifying information; \n" +
"\uf0b7 Remove, circumvent, disable, damage or otherwise interfere with any security-related features of the \n" + "Application, features that prevent or restrict the use or copying of any Content or features that enforce \n" + "limitations on the use of the Application.\n" +
"\uf0b7 Post, store  or share  on  social networks, by using the Application, any Content that  is obscene, \n" + "defamatory, racist, libelous, excessively violent, harassing, or otherwise objectionable.\n" +
"ACMECO  does not pre-screen Content. However, ACMECO  and its designees have the right (but not the \n" + "obligation) in their sole discretion to block or restrict access to or the availability of, or to disable, any \n" + "Content that is available via the Application or shared on social networks while using the Application. \n" + "Without limiting the foregoing, ACMECO and its designees may disable, restrict access to or the availability \n" + "of, any Content that violates this Agreement, any applicable law or is otherwise objectionable. You shall \n" + "evaluate, and bear all risks associated with, the use and sharing of any Content, including any reliance \n" + "on the accuracy, integrity, quality or usefulness of such Content. \n" +
"11. Copyrights and Trademarks.\n" +
"Nothing in these Terms gives you a right to use any of ACMECO' trade names, trade marks, service marks, \n" + "logos, domain names, and other distinctive brand features.\n" +
"The look and feel of ACMECO is copyright \u00a9 ACMECO. You may not duplicate, copy, or reuse any portion of \n" + "the HTML/Apple IOS/Android OS programming code or visual design elements without a prior express \n" + "written permission from ACMECO.\n" +
"12. Feedback.\n" +
"If you are dissatisfied with the Usage, please provide Feedback through the provided email link. Your \n" + "only other remedy with respect to any dissatisfaction with (i) the Usage, (ii) the Terms, (iii) any policy or \n" + "practice of ACMECO in operating the Application, or (iv) any Content or information transmitted through the \n" + "Usage, is to terminate the Terms and your local copy of application.\n" +
"13. Governing Law and Jurisdiction.\n" +
"These Terms and any action related thereto will be governed by the laws of the State of Israel without \n" + "regard to or application of its conflict of law provisions or your state or country of residence. All claims, \n" + "legal proceedings or litigation arising in connection with the Application and/or  Usage will be brought \n" + "solely and exclusively before the competent courts of Tel Aviv-Jaffa in the State of Israel, and you \n" + "consent to the jurisdiction of and venue in such courts and waive any objection as to inconvenient \n" + "forum.\n" +
"14. General. \n" +
"This Agreement supersedes all proposals, oral or written, all negotiations, conversations, discussions \n" + "and all past course of dealing between you and ACMECO relating to the Application or the terms of its \n" + "license to you. Neither this Agreement nor the licenses granted  herein and any rights thereto are \n" + "transferable by you without the prior written consent of ACMECO. ACMECO may assign this Agreement, in \n" + "whole or in part.   This Agreement shall inure to the benefit of the parties and their permitted successors \n" + "and assigns.\n" +
"Date of last update of these Terms: ______, 2011" );

    }

    /**
     * Runs when the user accepts the agreement and opens SettingsActivity. The intent is explicit,
     * so SettingsActivity must be declared in the manifest or startActivity throws
     * ActivityNotFoundException.
     */
    private void showSettingsActivity() {
        // No extras are added, so SettingsActivity receives nothing from this screen about the
        // acceptance. Whether the agreement is remembered is not decided here.
        Intent intent = new Intent(this, SettingsActivity.class);
        // Because the intent is explicit, no intent filter resolution happens; only the manifest
        // declaration matters.
        startActivity(intent);
        // Finishing removes the disclaimer from the back stack. Pressing back in SettingsActivity
        // then does not return here, and this screen cannot be reached again by backing out. The
        // launch requested on the previous line still proceeds after finish.
        finish();
    }

    /**
     * Not calling super.onBackPressed skips the default behavior that would finish this activity.
     * The back key cannot be used to dismiss the disclaimer without agreeing, while other system
     * navigation such as the home button is unaffected.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Called by the framework when the action bar or options menu is first built for this
     * activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_disclaimer into the menu the framework supplies. Any items defined in that
        // resource appear on this screen.
        getMenuInflater().inflate(R.menu.menu_disclaimer, menu);
        // Returning true tells the framework to display the menu. Returning false would hide it.
        return true;
    }

    /**
     * Receives taps on options menu items, including those from menu_disclaimer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item's resource id is compared below against ids from the generated R class.
        int id = item.getItemId();

        // Matches the action_settings item, which is expected to come from the inflated
        // menu_disclaimer.
        if (id == R.id.action_settings) {
            // Returning true marks the tap as handled, so the item is consumed with no visible
            // effect and the call does not reach the base class.
            return true;
        }
        // Every other item, such as action bar navigation the base class knows about, falls
        // through to the default handling, which returns false for items it does not recognize.
        return super.onOptionsItemSelected(item);
    }
}
