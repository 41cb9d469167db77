/*
 * Stand-in for the Windows bridge DLL JNIDotNetBridgeEMV.dll: the applet's two native methods,
 * each handing its call to the EMV SDK stand-in, the Java class ActiveEMV of stubs/.
 * Built by Maven as a Linux shared library under the name that the applet installs and loads.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_APDEMVInterfaceApplet_registerAssemblyHandler(JNIEnv *env, jobject applet,
        jstring assembly_folder, jboolean log_required) {
    jclass sdk = (*env)->FindClass(env, "ActiveEMV");
    if (sdk == NULL) return -1;
    jmethodID method = (*env)->GetStaticMethodID(env, sdk, "registerAssemblyHandler", "(Ljava/lang/String;Z)I");
    if (method == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, sdk, method, assembly_folder, log_required);
}

JNIEXPORT jobject JNICALL Java_APDEMVInterfaceApplet_submitTransaction(JNIEnv *env, jobject applet,
        jobject transaction_request) {
    jclass sdk = (*env)->FindClass(env, "ActiveEMV");
    if (sdk == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, sdk, "submitTransaction",
            "(LAPDEMVInterfaceApplet;Ljava/lang/Object;)LAPDEMVInterfaceApplet$TransactionResponse;");
    if (method == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, sdk, method, applet, transaction_request);
}
