// Stand-in for Rentalin's backend, which can't be had here: the REST API of the app's Retrofit
// services, the socket.io chat at the same address and the storage of profile pictures at /files/.
// Everything lives in memory, seeded from data.json. Start: node stubs/server.js [port]; it listens
// on 127.0.0.1 only (port argument, else PORT, else any free port) and prints "listening <port>".
'use strict';

const crypto = require('crypto');
const http = require('http');
const express = require('express');
const socketio = require('socket.io');
const seed = require('./data.json');

const ADMIN = 1, OCCUPANT = 2, VISITOR = 3;

const newId = () => crypto.randomBytes(12).toString('hex');
const now = () => new Date().toISOString();
const hash = (password, salt) => crypto.scryptSync(String(password), salt, 32).toString('hex');
const blank = (value) => value === undefined || value === null || String(value).trim() === '';
const sameEmail = (a, b) => String(a).trim().toLowerCase() === String(b).trim().toLowerCase();
const isEmail = (value) => /^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(String(value).trim());
const truthy = (value) => value === true || value === 1 || ['1', 'true'].includes(String(value));
const error = (property, message) => ({ property, message });

// The store. Passwords are kept as salted scrypt hashes, tokens map to user ids.
const db = { users: [], tokens: new Map(), groups: [], usergroups: [], questions: [], chats: [], suggestions: [], files: new Map() };

function addUser(fields) {
    const salt = crypto.randomBytes(16).toString('hex');
    const user = Object.assign({ _id: newId(), subscribeDate: now() }, fields, { salt, password: hash(fields.password, salt) });
    db.users.push(user);
    return user;
}

seed.users.forEach(addUser);
for (const group of seed.groups) {
    const { owners, ...fields } = group;
    db.groups.push(fields);
    for (const user of owners) {
        db.usergroups.push({ _id: newId(), group: group._id, user, role: ADMIN, share: 3, blocked: false, verified: true });
    }
}
db.suggestions.push(...seed.suggestions.map((s) => Object.assign({ date: now() }, s)));

const byId = (list, id) => list.find((item) => item._id === id);
const membership = (userId, groupId) => db.usergroups.find((ug) => ug.user === userId && ug.group === groupId);
// A blocked member keeps his membership (so he can't simply join again) but loses its rights.
const activeRole = (userId, groupId) => { const ug = membership(userId, groupId); return ug && !ug.blocked ? ug.role : 0; };
const isGroupAdmin = (userId, groupId) => activeRole(userId, groupId) === ADMIN;

// A share value adds 1 for the group's occupants (applicants) and 2 for its visitors (responders),
// as VisibilityAdapter computes it; a group's admins see every question shared with the group.
function sharedWith(userId, setting) {
    const role = activeRole(userId, setting.group);
    return role === ADMIN || (role === OCCUPANT && (setting.share & 1) > 0) || (role === VISITOR && (setting.share & 2) > 0);
}
const chatOf = (question, responder) => db.chats.find((c) => c.question === question._id && c.responder === responder);
const canSee = (userId, q) => q.user === userId || !!chatOf(q, userId) || q.groups.some((s) => sharedWith(userId, s));
const isQuestionAdmin = (userId, q) => q.groups.some((s) => isGroupAdmin(userId, s.group));
// The asker sees every chat of his question, anyone else only his own.
const chatsFor = (userId, q) => db.chats.filter((c) => c.question === q._id && (q.user === userId || c.responder === userId));
const unread = (chat, userId) => chat.messages.slice(chat.read[userId] || 0).filter((m) => m.sender !== userId).length;

function ageOf(birthDate) {
    const born = new Date(birthDate);
    if (!birthDate || isNaN(born)) return null;
    const today = new Date();
    let age = today.getFullYear() - born.getFullYear();
    if (today < new Date(today.getFullYear(), born.getMonth(), born.getDate())) age--;
    return String(age);
}

const PROFILE_FIELDS = ['firstName', 'lastName', 'email', 'zipCode', 'houseNumber', 'address', 'city', 'birthDate', 'bio', 'remarks', 'image'];

// The e-mail address is shown to the user himself and to the admins of his groups only.
function userJson(user, viewer) {
    if (!user) return null;
    const seesEmail = viewer === user._id || db.usergroups.some((ug) => ug.user === user._id && isGroupAdmin(viewer, ug.group));
    return {
        _id: user._id, email: seesEmail ? user.email : null, firstName: user.firstName, lastName: user.lastName,
        zipCode: user.zipCode || null, houseNumber: user.houseNumber || null, lat: user.lat || null, long: user.long || null,
        address: user.address || null, city: user.city || null, birthDate: user.birthDate || null, bio: user.bio || null,
        remarks: user.remarks || null, subscribeDate: user.subscribeDate, age: ageOf(user.birthDate),
        // The profile strength is the share of filled-in profile fields, in percent.
        strength: Math.round(100 * PROFILE_FIELDS.filter((f) => !blank(user[f])).length / PROFILE_FIELDS.length),
        image: user.image || null,
        verified: db.usergroups.some((ug) => ug.user === user._id && ug.verified && !ug.blocked), __v: 0,
    };
}

function roleName(group, role) {
    return role === ADMIN ? 'Beheerder' : role === OCCUPANT ? group.applicantJoinName : group.responderJoinName;
}

// Members deserialize into the app's model.User, which has these group fields of its own.
function memberJson(ug, viewer) {
    const group = byId(db.groups, ug.group);
    return Object.assign(userJson(byId(db.users, ug.user), viewer), {
        groupRole: ug.role, groupRoleName: roleName(group, ug.role), usergroupId: ug._id, verified: ug.verified, blocked: ug.blocked,
    });
}

function groupJson(group, viewer, extra) {
    const json = Object.assign({ image: null }, group, extra);
    if (viewer) {
        const ugs = db.usergroups.filter((ug) => ug.group === group._id);
        json.members = ugs.map((ug) => memberJson(ug, viewer));
        json.owners = ugs.filter((ug) => ug.role === ADMIN).map((ug) => memberJson(ug, viewer));
    }
    return json;
}

const usergroupJson = (ug) => ({
    _id: ug._id, group: groupJson(byId(db.groups, ug.group)), role: ug.role, share: ug.share, user: ug.user,
    blocked: ug.blocked, verified: ug.verified,
});

// ApiUserQuestion carries chat ids; ApiUserQuestionIndividual (full = true) carries chat objects.
function questionJson(q, viewer, full) {
    const chats = chatsFor(viewer, q);
    return {
        _id: q._id, status: q.closed, text: q.text, date: q.date, user: userJson(byId(db.users, q.user), viewer), closed: q.closed,
        groups: q.groups.map((s) => ({ _id: s._id, question: q._id, group: groupJson(byId(db.groups, s.group)), share: s.share })),
        chats: chats.map((c) => full ? {
            _id: c._id, messages: c.messages.map((m) => m._id), applicant: c.applicant, question: c.question,
            responder: userJson(byId(db.users, c.responder), viewer), unreadMessages: unread(c, viewer),
        } : c._id),
        unreadMessages: chats.reduce((sum, c) => sum + unread(c, viewer), 0),
    };
}

const chatJson = (c, viewer) => ({
    _id: c._id, messages: c.messages, applicant: userJson(byId(db.users, c.applicant), viewer),
    question: { _id: c.question, text: byId(db.questions, c.question).text }, responder: userJson(byId(db.users, c.responder), viewer),
});

const app = express();

// Pictures come as raw bytes of any type, so this route is parsed before the form and JSON parsers.
app.post(['/files', '/files/'], express.raw({ type: () => true, limit: '25mb' }), (req, res) => {
    if (!Buffer.isBuffer(req.body) || req.body.length === 0) return res.status(400).type('text').send('Geen bestand ontvangen');
    const png = req.body.slice(0, 4).equals(Buffer.from([0x89, 0x50, 0x4e, 0x47]));
    const jpeg = req.body[0] === 0xff && req.body[1] === 0xd8;
    const name = newId() + (png ? '.png' : jpeg ? '.jpg' : '.bin');
    const type = png ? 'image/png' : jpeg ? 'image/jpeg' : req.get('Content-Type') || 'application/octet-stream';
    db.files.set(name, { type, bytes: req.body });
    res.type('text').send(name);
});
app.get('/files/:name', (req, res) => {
    const file = db.files.get(req.params.name);
    if (!file) return res.status(404).type('text').send('Niet gevonden');
    res.type(file.type).send(file.bytes);
});

app.use(express.urlencoded({ extended: false }));
app.use(express.json());

function checkSignup(body) {
    const errors = [];
    if (blank(body.firstName)) errors.push(error('firstName', 'Vul uw voornaam in'));
    if (blank(body.lastName)) errors.push(error('lastName', 'Vul uw achternaam in'));
    if (blank(body.email)) errors.push(error('email', 'Vul uw e-mailadres in'));
    else if (!isEmail(body.email)) errors.push(error('email', 'Dit is geen geldig e-mailadres'));
    else if (db.users.some((u) => sameEmail(u.email, body.email))) errors.push(error('email', 'Dit e-mailadres is al in gebruik'));
    if (blank(body.password)) errors.push(error('password', 'Vul een wachtwoord in'));
    if (blank(body.zipCode) || blank(body.houseNumber)) errors.push(error('address', 'Vul uw postcode en huisnummer in'));
    return errors;
}

function login(res, user) {
    const token = crypto.randomBytes(32).toString('hex');
    db.tokens.set(token, user._id);
    res.json({ user: Object.assign(userJson(user, user._id), { token }), errors: [] });
}

app.post('/signup', (req, res) => {
    const errors = checkSignup(req.body);
    if (errors.length) return res.json({ errors });
    const fields = {};
    for (const f of ['firstName', 'lastName', 'zipCode', 'houseNumber']) fields[f] = String(req.body[f]).trim();
    login(res, addUser(Object.assign(fields, { email: String(req.body.email).trim(), password: req.body.password })));
});

app.post('/login', (req, res) => {
    const errors = [];
    if (blank(req.body.email)) errors.push(error('email', 'Vul uw e-mailadres in'));
    if (blank(req.body.password)) errors.push(error('password', 'Vul uw wachtwoord in'));
    if (errors.length) return res.json({ errors });
    const user = db.users.find((u) => sameEmail(u.email, req.body.email));
    if (!user) return res.json({ errors: [error('email', 'Er is geen account met dit e-mailadres')] });
    if (hash(req.body.password, user.salt) !== user.password) return res.json({ errors: [error('password', 'Het wachtwoord is onjuist')] });
    login(res, user);
});

// Every other call needs "Authorization: Bearer <token>" of a user that still exists.
app.use((req, res, next) => {
    const match = /^Bearer (.+)$/.exec(req.get('Authorization') || '');
    const user = match && byId(db.users, db.tokens.get(match[1]));
    if (!user) return res.status(401).json({ errors: [error('token', 'U bent niet ingelogd')] });
    req.user = user;
    req.me = user._id;
    next();
});

const fail = (res, status, property, message) => res.status(status).json({ errors: [error(property, message)] });
const notFound = (res, what) => fail(res, 404, what, 'Niet gevonden');
const forbidden = (res, what) => fail(res, 403, what, 'Dit mag u niet doen');

app.get('/about', (req, res) => res.json({ general: { about: seed.about }, errors: [] }));

// Role check by name: admin, occupant or visitor in at least one group.
app.get('/me', (req, res) => {
    const role = { admin: ADMIN, occupant: OCCUPANT, visitor: VISITOR }[String(req.query.name || '').toLowerCase()];
    const token = /^Bearer (.+)$/.exec(req.get('Authorization'))[1];
    const has = !req.query.name || db.usergroups.some((ug) => ug.user === req.me && !ug.blocked && ug.role === role);
    res.json({ user: Object.assign(userJson(req.user, req.me), { token }), errors: has ? [] : [error('role', 'U heeft deze rol niet')] });
});

// Groups

app.get('/groups', (req, res) => {
    const part = String(req.query.name || '').trim().toLowerCase();
    const groups = db.groups.filter((g) => g.name.toLowerCase().includes(part)).sort((a, b) => a.name.localeCompare(b.name));
    res.json({ groups: groups.map((g) => groupJson(g)), errors: [] });
});

// The radius and the returned distance are in metres (GroupsFragmentAdapter shows "<distance> m").
app.get('/groups/nearby/:radius/:lat/:long', (req, res) => {
    const [radius, lat, long] = [req.params.radius, req.params.lat, req.params.long].map(Number);
    if ([radius, lat, long].some(isNaN)) return fail(res, 400, 'location', 'Ongeldige locatie');
    const rad = (deg) => deg * Math.PI / 180;
    const distance = (g) => 2 * 6371000 * Math.asin(Math.sqrt(Math.sin(rad(g.lat - lat) / 2) ** 2
        + Math.cos(rad(lat)) * Math.cos(rad(g.lat)) * Math.sin(rad(g.long - long) / 2) ** 2));
    const near = db.groups.map((g) => ({ g, d: Math.round(distance(g)) })).filter((x) => x.d <= radius).sort((a, b) => a.d - b.d);
    res.json({ groups: near.map((x) => groupJson(x.g, null, { distance: x.d })), errors: [] });
});

app.get('/groups/:id', (req, res) => {
    const group = byId(db.groups, req.params.id);
    if (!group) return notFound(res, 'group');
    res.json({ groups: [groupJson(group, req.me)], errors: [] });
});

// members is the JSON text of an array of {id, verified, blocked}; id is the member's user id (or
// his usergroup id). A flag that is left out stays as it was.
app.put('/groups/:id/verify', (req, res) => {
    const group = byId(db.groups, req.params.id);
    if (!group) return notFound(res, 'group');
    if (!isGroupAdmin(req.me, group._id)) return forbidden(res, 'group');
    let members;
    try { members = typeof req.body.members === 'string' ? JSON.parse(req.body.members) : req.body.members; } catch (e) { members = null; }
    if (!Array.isArray(members)) return res.json({ usergroups: [], errors: [error('members', 'Ongeldige lijst met leden')] });
    const ugs = db.usergroups.filter((ug) => ug.group === group._id);
    const changes = members.map((m) => [m, ugs.find((ug) => m && (ug.user === m.id || ug._id === m.id))]);
    if (changes.some(([, ug]) => !ug)) return res.json({ usergroups: [], errors: [error('members', 'Onbekend lid in de lijst')] });
    if (changes.some(([m, ug]) => ug.user === req.me && m.blocked !== undefined && m.blocked !== null && truthy(m.blocked))) {
        return res.json({ usergroups: [], errors: [error('members', 'U kunt uzelf niet blokkeren')] });
    }
    for (const [m, ug] of changes) {
        if (m.verified !== undefined && m.verified !== null) ug.verified = truthy(m.verified);
        if (m.blocked !== undefined && m.blocked !== null) ug.blocked = truthy(m.blocked);
    }
    res.json({ usergroups: ugs.map(usergroupJson), errors: [] });
});

// User groups (memberships)

app.get('/usergroups/me', (req, res) => {
    const notRole = Number(req.query.notRole);
    const ugs = db.usergroups.filter((ug) => ug.user === req.me && ug.role !== notRole);
    res.json({ usergroups: ugs.map(usergroupJson), errors: [] });
});

app.delete('/usergroups/delete', (req, res) => {
    const ug = membership(req.me, req.query.group);
    if (!ug) return notFound(res, 'group');
    if (ug.blocked) return res.json({ usergroups: [], errors: [error('group', 'U bent in deze groep geblokkeerd')] });
    const admins = db.usergroups.filter((x) => x.group === ug.group && x.role === ADMIN && !x.blocked);
    if (ug.role === ADMIN && admins.length === 1) {
        return res.json({ usergroups: [], errors: [error('group', 'De laatste beheerder kan de groep niet verlaten')] });
    }
    db.usergroups.splice(db.usergroups.indexOf(ug), 1);
    res.json({ usergroups: db.usergroups.filter((x) => x.user === req.me).map(usergroupJson), errors: [] });
});

// The invitation code is checked by the app (Group.getInvitationCode); nobody joins as admin.
app.post('/usergroups', (req, res) => {
    const group = byId(db.groups, req.body.group);
    if (!group) return notFound(res, 'group');
    const role = Number(req.body.role);
    if (role !== OCCUPANT && role !== VISITOR) return res.json({ usergroup: [], errors: [error('role', 'Kies een geldige rol')] });
    const existing = membership(req.me, group._id);
    if (existing) {
        const message = existing.blocked ? 'U bent in deze groep geblokkeerd' : 'U bent al lid van deze groep';
        return res.json({ usergroup: [], errors: [error('group', message)] });
    }
    const ug = { _id: newId(), group: group._id, user: req.me, role, share: 3, blocked: false, verified: false };
    db.usergroups.push(ug);
    res.json({ usergroup: [usergroupJson(ug)], errors: [] });
});

// The member sets his own share; an admin of the group blocks or unblocks another member.
app.put('/usergroups/:id', (req, res) => {
    const ug = byId(db.usergroups, req.params.id);
    if (!ug) return notFound(res, 'usergroup');
    if (req.body.share !== undefined) {
        if (ug.user !== req.me) return forbidden(res, 'share');
        const share = Number(req.body.share);
        if (![0, 1, 2, 3].includes(share)) return res.json({ usergroups: [], errors: [error('share', 'Ongeldige zichtbaarheid')] });
        ug.share = share;
    }
    if (req.body.blocked !== undefined) {
        if (!isGroupAdmin(req.me, ug.group) || ug.user === req.me) return forbidden(res, 'blocked');
        ug.blocked = truthy(req.body.blocked);
    }
    res.json({ usergroups: [usergroupJson(ug)], errors: [] });
});

// The app asks this with a user id (the groups that user administers); a group id gives the admin
// memberships of that group.
app.get('/usergroups/:id/admin', (req, res) => {
    const admin = (ug) => ug.role === ADMIN && !ug.blocked;
    if (byId(db.users, req.params.id)) {
        return res.json({ usergroups: db.usergroups.filter((ug) => ug.user === req.params.id && admin(ug)).map(usergroupJson), errors: [] });
    }
    if (byId(db.groups, req.params.id)) {
        return res.json({ usergroups: db.usergroups.filter((ug) => ug.group === req.params.id && admin(ug)).map(usergroupJson), errors: [] });
    }
    notFound(res, 'id');
});

// Suggested questions, kept per group by its admins

const suggestionJson = (s) => ({ _id: s._id, group: s.group, text: s.text, date: s.date });

app.post('/suggestions', (req, res) => {
    if (!byId(db.groups, req.body.group)) return notFound(res, 'group');
    if (!isGroupAdmin(req.me, req.body.group)) return forbidden(res, 'group');
    if (blank(req.body.text)) return res.json({ suggestions: [], errors: [error('text', 'Vul een suggestie in')] });
    const s = { _id: newId(), group: req.body.group, text: String(req.body.text).trim(), date: now() };
    db.suggestions.push(s);
    res.json({ suggestions: [suggestionJson(s)], errors: [] });
});

// With a group: that group's suggestions, for its members. Without one: those of the groups I
// administer.
app.get('/suggestions', (req, res) => {
    if (req.query.group !== undefined) {
        if (!byId(db.groups, req.query.group)) return notFound(res, 'group');
        if (!activeRole(req.me, req.query.group)) return forbidden(res, 'group');
    }
    const wanted = (s) => req.query.group !== undefined ? s.group === req.query.group : isGroupAdmin(req.me, s.group);
    res.json({ suggestions: db.suggestions.filter(wanted).map(suggestionJson), errors: [] });
});

// The suggestions of every group I belong to, to pick from when asking a question.
app.get('/suggestions/me', (req, res) => {
    res.json({ suggestions: db.suggestions.filter((s) => activeRole(req.me, s.group)).map(suggestionJson), errors: [] });
});

function ownSuggestion(req, res) {
    const s = byId(db.suggestions, req.params.id);
    if (!s) notFound(res, 'suggestion');
    else if (!isGroupAdmin(req.me, s.group)) forbidden(res, 'suggestion');
    else return s;
}

app.put('/suggestions/:id', (req, res) => {
    const s = ownSuggestion(req, res);
    if (!s) return;
    if (blank(req.body.text)) return res.json({ suggestions: [], errors: [error('text', 'Vul een suggestie in')] });
    s.text = String(req.body.text).trim();
    res.json({ suggestions: [suggestionJson(s)], errors: [] });
});

app.delete('/suggestions/:id', (req, res) => {
    const s = ownSuggestion(req, res);
    if (!s) return;
    db.suggestions.splice(db.suggestions.indexOf(s), 1);
    res.json({ suggestions: [suggestionJson(s)], errors: [] });
});

// Questions

const newestFirst = (a, b) => b.date.localeCompare(a.date);

// Body: {text, sharesettings: [{group, share}]}. Only occupants and admins ask in a group.
app.post('/questions', (req, res) => {
    const body = req.body || {};
    const errors = [];
    if (blank(body.text)) errors.push(error('text', 'Vul een vraag in'));
    const settings = [];
    for (const s of Array.isArray(body.sharesettings) ? body.sharesettings : []) {
        const share = Number(s && s.share);
        const group = s && byId(db.groups, s.group);
        if (!share || settings.some((x) => x.group === s.group)) continue;
        if (!group || ![1, 2, 3].includes(share)) errors.push(error('sharesettings', 'Ongeldige groep of zichtbaarheid'));
        else if (![ADMIN, OCCUPANT].includes(activeRole(req.me, group._id))) {
            const role = group.applicantJoinName.toLowerCase();
            errors.push(error('sharesettings', 'U moet ' + role + ' zijn om een vraag te stellen in ' + group.name));
        } else settings.push({ _id: newId(), group: group._id, share });
    }
    if (!settings.length && !errors.some((e) => e.property === 'sharesettings')) errors.push(error('sharesettings', 'Kies minstens één groep'));
    if (errors.length) return res.json({ questions: [], errors });
    const q = { _id: newId(), user: req.me, text: String(body.text).trim(), date: now(), closed: 0, groups: settings };
    db.questions.push(q);
    res.json({ questions: [questionJson(q, req.me, false)], errors: [] });
});

app.get('/questions/me', (req, res) => {
    const limit = Number(req.query.limit) || Infinity;
    const mine = db.questions.filter((q) => q.user === req.me).sort(newestFirst).slice(0, limit);
    res.json({ questions: mine.map((q) => questionJson(q, req.me, false)), errors: [] });
});

// The ids of the open questions on my home screen: my own and those shared with me, newest first.
app.get('/questions/start', (req, res) => {
    const ids = db.questions.filter((q) => !q.closed && canSee(req.me, q)).sort(newestFirst).map((q) => q._id);
    let errors = [];
    if (!ids.length) {
        const member = db.usergroups.some((ug) => ug.user === req.me && !ug.blocked);
        errors = [member ? 'Er zijn nog geen vragen in uw groepen' : 'U bent nog geen lid van een groep. Zoek een groep bij Groepen.'];
    }
    res.json({ questions: ids, errors });
});

function visibleQuestion(req, res) {
    const q = byId(db.questions, req.params.id);
    if (!q) notFound(res, 'question');
    else if (!canSee(req.me, q)) forbidden(res, 'question');
    else return q;
}

app.get('/questions/:id', (req, res) => {
    const q = visibleQuestion(req, res);
    if (q) res.json({ questions: questionJson(q, req.me, true), errors: [] });
});

// The asker changes the text; he or an admin of one of its groups closes (or reopens) it.
app.put('/questions/:id', (req, res) => {
    const q = visibleQuestion(req, res);
    if (!q) return;
    if (req.body.text !== undefined) {
        if (q.user !== req.me) return forbidden(res, 'text');
        if (blank(req.body.text)) return res.json({ errors: [error('text', 'Vul een vraag in')] });
        q.text = String(req.body.text).trim();
    }
    if (req.body.closed !== undefined) {
        if (q.user !== req.me && !isQuestionAdmin(req.me, q)) return forbidden(res, 'closed');
        q.closed = truthy(req.body.closed) ? 1 : 0;
    }
    res.json({ questions: questionJson(q, req.me, true), errors: [] });
});

app.delete('/questions/:id', (req, res) => {
    const q = visibleQuestion(req, res);
    if (!q) return;
    if (q.user !== req.me) return forbidden(res, 'question');
    const json = questionJson(q, req.me, true);
    db.questions.splice(db.questions.indexOf(q), 1);
    db.chats = db.chats.filter((c) => c.question !== q._id);
    res.json({ questions: json, errors: [] });
});

// Chats: one per question and responder; the asker is the applicant. Without a responder in the
// path the caller is the responder. check only looks; open also creates the caller's own chat and
// marks its messages read for him.

app.get('/chats/check/:id/:responder?', (req, res) => {
    const q = byId(db.questions, req.params.id);
    if (!q) return notFound(res, 'question');
    const responder = req.params.responder || req.me;
    const allowed = responder === req.me || q.user === req.me;
    res.json({ found: allowed && !!chatOf(q, responder) });
});

app.get('/chats/open/:id/:responder?', (req, res) => {
    const q = byId(db.questions, req.params.id);
    if (!q) return notFound(res, 'question');
    const responder = req.params.responder || req.me;
    if (!byId(db.users, responder)) return notFound(res, 'responder');
    if (responder !== req.me && q.user !== req.me) return forbidden(res, 'chat');
    if (responder === q.user) return res.json({ errors: [error('question', 'U kunt niet reageren op uw eigen vraag')] });
    let chat = chatOf(q, responder);
    if (!chat) {
        if (responder !== req.me) return res.json({ errors: [error('chat', 'Er is nog geen gesprek met deze persoon')] });
        if (!canSee(req.me, q)) return forbidden(res, 'question');
        if (q.closed) return res.json({ errors: [error('question', 'Deze vraag is gesloten')] });
        chat = { _id: newId(), question: q._id, applicant: q.user, responder, messages: [], read: {}, date: now() };
        db.chats.push(chat);
    }
    chat.read[req.me] = chat.messages.length;
    res.json({ chat: chatJson(chat, req.me), errors: [] });
});

// Users

app.get('/users/me', (req, res) => res.json({ user: userJson(req.user, req.me), errors: [] }));

// Fields left out (the app leaves out what is null) stay as they were; an empty optional field is
// cleared.
app.put('/users/me', (req, res) => {
    const body = req.body;
    const errors = [];
    if (body.firstName !== undefined && blank(body.firstName)) errors.push(error('firstName', 'Vul uw voornaam in'));
    if (body.lastName !== undefined && blank(body.lastName)) errors.push(error('lastName', 'Vul uw achternaam in'));
    if (body.email !== undefined) {
        if (blank(body.email)) errors.push(error('email', 'Vul uw e-mailadres in'));
        else if (!isEmail(body.email)) errors.push(error('email', 'Dit is geen geldig e-mailadres'));
        else if (db.users.some((u) => u !== req.user && sameEmail(u.email, body.email))) {
            errors.push(error('email', 'Dit e-mailadres is al in gebruik'));
        }
    }
    if (!blank(body.birthDate) && (!/^\d{4}-\d{2}-\d{2}$/.test(body.birthDate) || isNaN(new Date(body.birthDate)))) {
        errors.push(error('birthDate', 'Ongeldige geboortedatum'));
    }
    if (errors.length) return res.json({ errors });
    for (const f of PROFILE_FIELDS) {
        if (body[f] !== undefined) req.user[f] = blank(body[f]) ? null : String(body[f]).trim();
    }
    res.json({ user: userJson(req.user, req.me), errors: [] });
});

app.put('/users/me/devicetoken', (req, res) => {
    if (blank(req.body.deviceToken)) return res.json({ errors: [error('deviceToken', 'Geen apparaatcode ontvangen')] });
    req.user.deviceToken = req.body.deviceToken;
    res.json({ user: userJson(req.user, req.me), errors: [] });
});

app.get('/users/:id', (req, res) => {
    const user = byId(db.users, req.params.id);
    if (!user) return notFound(res, 'user');
    res.json({ user: userJson(user, req.me), errors: [] });
});

// A user deletes only his own account, with his memberships, questions and chats.
app.delete('/users/:id', (req, res) => {
    if (req.params.id !== req.me && req.params.id !== 'me') return forbidden(res, 'user');
    const json = userJson(req.user, req.me);
    const questions = new Set(db.questions.filter((q) => q.user === req.me).map((q) => q._id));
    db.users.splice(db.users.indexOf(req.user), 1);
    for (const [token, id] of db.tokens) if (id === req.me) db.tokens.delete(token);
    db.usergroups = db.usergroups.filter((ug) => ug.user !== req.me);
    db.questions = db.questions.filter((q) => !questions.has(q._id));
    db.chats = db.chats.filter((c) => !questions.has(c.question) && c.responder !== req.me);
    res.json({ user: json, errors: [] });
});

app.use((req, res) => notFound(res, 'path'));
// A body that does not parse (bad JSON) is the caller's fault.
app.use((err, req, res, next) => fail(res, err.status || 500, 'body', err.message));

const server = http.createServer(app);

// Chat: "join" puts the socket in the chat's room; "message" ({chat, text, sender} as JSON text)
// is stored and sent to everyone in the room, the sender included, as {text, sender}.
const io = socketio(server);
io.on('connection', (socket) => {
    socket.on('join', (chatId) => {
        if (byId(db.chats, chatId)) socket.join(chatId);
    });
    socket.on('message', (data) => {
        let message;
        try { message = typeof data === 'string' ? JSON.parse(data) : data; } catch (e) { return; }
        const chat = message && byId(db.chats, message.chat);
        if (!chat || ![chat.applicant, chat.responder].includes(message.sender) || blank(message.text)) return;
        chat.messages.push({ _id: newId(), sender: message.sender, text: String(message.text), date: now() });
        chat.read[message.sender] = chat.messages.length;
        io.to(chat._id).emit('message', { text: String(message.text), sender: message.sender });
    });
});

server.listen(Number(process.argv[2] || process.env.PORT || 0), '127.0.0.1', () => {
    console.log('listening ' + server.address().port);
});
