/*
 * Opens the 密码加密 dialog of the List of Values application on the home.xml fixture and drives its
 * fields and buttons on the event thread. The first iTextField found is the input and the second
 * shows the result. The tests check that the result is lowercase hex that DESPlus decrypts back to
 * the input. They also check that 确定 refuses to close until a password is entered and encrypted.
 */
package com.velnerix.iman.listofvalues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.util.DESPlus;
import com.dramevik.iman.util.EncryptDialog;
import com.velnerix.host.HostFixture;
import com.velnerix.util.iTextField;

/** L1: List of Values > 密码加密. */
public class EncryptActionTest
{
    private HostFixture host;
    private EncryptDialog dialog;
    private iTextField password;
    private iTextField encrypted;

    @Before
    public void openDialog() throws Exception
    {
        host = new HostFixture("home.xml");
        host.openApplication("List of Values");
        host.clickMenu("密码加密", "密码加密");
        // clickMenu posts the click, so the dialog may open after it returns; this waits for the
        // dialog by its class and its title 加密.
        dialog = HostFixture.waitForWindow(EncryptDialog.class, "加密");
        List<iTextField> fields = HostFixture.find(dialog.getContentPane(), iTextField.class);
        password = fields.get(0);
        encrypted = fields.get(1);
    }

    @After
    public void close()
    {
        host.close();
    }

    private String encrypt(final String text) throws Exception
    {
        // Setting the text, pressing 加密 and reading the result happen in one event-thread call, so
        // doClick runs after setText and before the read.
        return HostFixture.onEdt(new Callable<String>()
        {
            public String call()
            {
                password.setText(text);
                HostFixture.button(dialog.getContentPane(), "加密").doClick();
                return encrypted.getText();
            }
        });
    }

    @Test
    public void encryptsEachPasswordToItsOwnHexText() throws Exception
    {
        String first = encrypt("secret1");
        String second = encrypt("other2");
        assertTrue(first, first.matches("[0-9a-f]+"));
        assertNotEquals(first, second);
        assertEquals("secret1", new DESPlus("changeme").decrypt(first));
        // The same input gives the same output each time.
        assertEquals(first, encrypt("secret1"));

        // The click is posted because 确定 may show a message box; the sleep gives the dialog time
        // to close.
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
        Thread.sleep(300);
        assertFalse(dialog.isShowing());
        assertEquals(EncryptDialog.OK_ACTION, dialog.action());
    }

    @Test
    public void refusesAnEmptyOrUnencryptedPassword() throws Exception
    {
        // With an empty input, 确定 answers 请输入密码.
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
        assertEquals("请输入密码", HostFixture.waitForMessage());

        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                password.setText("secret1");
                return null;
            }
        });
        // A typed password that has not been encrypted gets 请加密, and the dialog stays open.
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
        assertEquals("请加密", HostFixture.waitForMessage());
        assertTrue(dialog.isShowing());
    }
}
