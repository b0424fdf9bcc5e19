javascript:(function () {
/*
 * The page half of the in-browser fill. WaxManager.injectBrowserHook reads this file, puts its tokens in place of
 * the placeholders and hands it to the WebView as a javascript: URL, at each page load. WaxUtil joins the lines with
 * nothing between them: every statement ends with a semicolon, comments are block comments, and no percent sign
 * stands in the text (the WebView decodes a javascript: URL).
 */
var token = '%WAXJS_SECURITY_TOKEN%';
var app = window.idscWaxInterface_%TOKEN_FROM_NATIVE%;
var filledGuid = '';
if (!app) {
return;
}

/* Which identity (IdscIdentity) and card (IdscCreditCardItem) value a field takes, by its autocomplete, name or id. */
var identityFields = [
[/email/, function (p) { return p.emailAddress; }],
[/given-name|first.?name|fname/, function (p) { return p.firstName; }],
[/additional-name|middle.?name/, function (p) { return p.middleName; }],
[/family-name|last.?name|lname|surname/, function (p) { return p.lastName; }],
[/address-level2|city|town/, function (p) { return p.city; }],
[/address-level1|state|province|region/, function (p) { return p.state; }],
[/postal|zip/, function (p) { return p.zipCode; }],
[/country/, function (p) { return p.countryCode; }],
[/address-line2|address.?2/, function (p) { return p.addressLine2; }],
[/address-line3|address.?3/, function (p) { return p.addressLine3; }],
[/address|street/, function (p) { return p.addressLine1; }],
[/mobile|cell/, function (p) { return p.phoneMobile; }],
[/work/, function (p) { return p.phoneWork; }],
[/tel|phone/, function (p) { return p.phoneHome; }]
];
var cardFields = [
[/cc-number|card.?n(umbe)?r|cc.?num/, 'ccNo'],
[/cc-name|name.?on.?card|card.?holder|cc.?name/, 'ccName'],
[/cc-exp-month|month/, 'ccExpiryMonth'],
[/cc-exp-year|year/, 'ccExpiryYear'],
[/cc-exp|expir/, 'ccExpiryDate'],
[/cc-csc|cvv|cvc|csc|security.?code/, 'ccCvv']
];

function pageData() {
return JSON.stringify({pageUrl: location.href, pageTitle: document.title});
}

function list(nodes) {
return Array.prototype.slice.call(nodes);
}

function key(field) {
return ((field.getAttribute('autocomplete') || '') + ' ' + field.name + ' ' + field.id).toLowerCase();
}

function match(field, table) {
var i;
if (field.type === 'hidden' || field.type === 'password' || field.type === 'submit') {
return null;
}
for (i = 0; i < table.length; i++) {
if (table[i][0].test(key(field))) {
return table[i][1];
}
}
return null;
}

/* The fields of a form (or of the page) that a table names, with what each takes. */
function matched(root, table) {
return list(root.querySelectorAll('input, select')).map(function (field) {
return {field: field, value: match(field, table)};
}).filter(function (each) {
return each.value !== null;
});
}

/* A login form's password field and its user name field: the last text field before the password. */
function loginFields(root) {
var user = null;
var fields = list(root.querySelectorAll('input'));
var i;
for (i = 0; i < fields.length; i++) {
if (fields[i].type === 'password') {
return {user: user, password: fields[i]};
}
if (fields[i].type === 'text' || fields[i].type === 'email' || fields[i].type === 'tel') {
user = fields[i];
}
}
return null;
}

function roots() {
return document.forms.length > 0 ? list(document.forms) : [document];
}

function fire(field, type) {
field.dispatchEvent(new Event(type, {bubbles: true}));
}

function setValue(field, value) {
if (!field || value === undefined || value === null || value === '') {
return false;
}
fire(field, 'focus');
field.value = value;
fire(field, 'input');
fire(field, 'change');
fire(field, 'blur');
return true;
}

function submit(form) {
var button = form.querySelector('[type=submit]');
if (button) {
button.click();
} else {
form.submit();
}
}

function fillUserSelectedLogin(json) {
var result = JSON.parse(json);
var item = result.idscLoginItem;
var filled = null;
if (item && result.resultType !== 'FAILED') {
roots().forEach(function (root) {
var login = loginFields(root);
if (login && setValue(login.password, item.password)) {
setValue(login.user, item.userName);
filled = login.password;
}
});
}
if (!filled) {
app.updateFailedLoginFill(token);
return;
}
filledGuid = item.guid || '';
app.updateSuccessfulLoginFill(token);
if (result.autoSubmitLogin && filled.form) {
submit(filled.form);
}
}

function fillUserSelectedCreditCard(json) {
var card = JSON.parse(json).idscCreditCardItem || {};
var year = card.ccExpiryYear || '';
var filled = 0;
if (!card.ccExpiryDate && card.ccExpiryMonth && year) {
card.ccExpiryDate = card.ccExpiryMonth + '/' + year.substring(year.length - 2);
}
matched(document, cardFields).forEach(function (each) {
if (setValue(each.field, card[each.value])) {
filled++;
}
});
if (filled > 0) {
app.updateSuccessfulCreditCardFill(token);
} else {
app.updateFailedCreditCardFill(token);
}
}

function fillAllAddressFormsOnPage(json) {
var identity = JSON.parse(json).idscIdentity;
var filled = 0;
if (identity) {
matched(document, identityFields).forEach(function (each) {
if (setValue(each.field, each.value(identity))) {
filled++;
}
});
}
if (filled > 0) {
app.updateSuccessfulAddressFill(token);
} else {
app.updateFailedAddressFill(token);
}
}

/* A submitted login (and a submitted card) goes to the app, which saves it as its settings say. */
function onSubmit(event) {
var form = event.target;
var login = loginFields(form);
var card = {};
if (login && login.password.value) {
app.saveLogin(JSON.stringify({
itemName: location.hostname,
url: location.href,
userName: login.user ? login.user.value : '',
password: login.password.value
}), pageData(), token, filledGuid);
}
matched(form, cardFields).forEach(function (each) {
card[each.value] = each.field.value;
});
if (card.ccNo) {
card.ccExpiryDate = card.ccExpiryDate || '';
app.saveCreditCardToVault(JSON.stringify(card), pageData(), token, token);
}
}

window.%WAXINTERFACE_PUBLIC_INSTANCE% = {
fillUserSelectedLogin: fillUserSelectedLogin,
fillUserSelectedCreditCard: fillUserSelectedCreditCard,
fillAllAddressFormsOnPage: fillAllAddressFormsOnPage
};
document.addEventListener('submit', onSubmit, true);

/* What the page's forms need: its logins, an identity for an address form, a card for a card form. */
if (roots().some(loginFields)) {
app.getSavedLogins(pageData(), token);
}
if (matched(document, identityFields).some(function (each) { return /address|street|postal|zip|city/.test(key(each.field)); })) {
app.getSavedIdentity(pageData(), token);
}
if (matched(document, cardFields).some(function (each) { return each.value === 'ccNo'; })) {
app.getCardInfo(token);
}
})();
