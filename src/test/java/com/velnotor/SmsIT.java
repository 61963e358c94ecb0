package com.velnotor;

import static com.velnotor.EmulatorHarness.call;
import static com.velnotor.EmulatorHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * A quote sent by SMS, in Portuguese (so the quote and the message carry the locale's
 * day/month and decimal comma): the number checks, a send the radio refuses, and one the stand-in
 * radio receives with the footer, whose alert leads back to the quote.
 */
public class SmsIT {

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void sendsTheQuoteToTheNumberGiven() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(true);
        Displayable quotes = phone.openQuotes();
        phone.pick(quotes, field(quotes, "codeList"), "VALE5");
        phone.command("Ver cota\u00e7\u00e3o");
        Object table = phone.table(quotes);
        assertEquals("45,96|+0,34|12/03|5:07pm|45,95|45,97|45,41|46,18|45,70|12,84M", EmulatorHarness.column(table));
        assertFalse(EmulatorHarness.labels(quotes).contains("Ler not\u00edcias"));

        phone.command("Enviar por SMS");
        Displayable form = phone.waitFor("QuoteSMSUI", 3000);
        String text = (String) call(field(form, "messageField"), "getText");
        assertEquals("C\u00f3digo do ativo: VALE5.SA\n\u00daltimo: 45,96\nVaria\u00e7\u00e3o: +0,34\nData: 12/03\n"
                + "Hora: 5:07pm\nCompra: 45,95\nVenda: 45,97\nM\u00ednima: 45,41\nM\u00e1xima: 46,18\n"
                + "Abertura: 45,70\nVolume: 12,84M", text);

        // an empty, a short and an unsendable number; each alert leads back to the form
        send(form, "  ", "Informe o telefone.");
        send(form, "12", "O telefone n\u00e3o \u00e9 v\u00e1lido.");
        int before = org.microemu.cldc.sms.Connection.sent().length;
        send(form, "123*", "N\u00e3o foi poss\u00edvel enviar a mensagem.");
        assertEquals(before, org.microemu.cldc.sms.Connection.sent().length);

        phone.onEventThread(field(form, "phoneField"), "setText", "+5511999990000");
        phone.command("Enviar");
        phone.message("Mensagem enviada.");
        String[][] sent = org.microemu.cldc.sms.Connection.sent();
        assertEquals(before + 1, sent.length);
        assertEquals("+5511999990000", sent[before][0]);
        assertTrue(sent[before][1], sent[before][1].startsWith(text + "\n\nEnviado por "));
        phone.command("OK");
        assertEquals(quotes, phone.waitFor("QuoteScreen", 3000));
    }

    /** Sends to that number and answers the alert, which must lead back to the form. */
    private void send(Displayable form, String number, String alert) throws Exception {
        phone.onEventThread(field(form, "phoneField"), "setText", number);
        phone.command("Enviar");
        phone.message(alert);
        phone.command("OK");
        assertEquals(form, phone.waitFor("QuoteSMSUI", 3000));
    }
}
